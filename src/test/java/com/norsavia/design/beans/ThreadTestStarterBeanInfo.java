/*
 * BeanInfo of ThreadTestStarter, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class ThreadTestStarterBeanInfo extends VariablesBeanBeanInfo {
}
