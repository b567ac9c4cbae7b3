/*
 * BeanInfo of LiveDataAliasBean, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class LiveDataAliasBeanBeanInfo extends VariablesBeanBeanInfo {
}
