/*
 * BeanInfo of StarterBean, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class StarterBeanBeanInfo extends VariablesBeanBeanInfo {
}
