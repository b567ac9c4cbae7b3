/*
 * BeanInfo of VariablesProxyBean, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class VariablesProxyBeanBeanInfo extends VariablesBeanBeanInfo {
}
