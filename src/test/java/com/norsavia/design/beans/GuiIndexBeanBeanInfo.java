/*
 * BeanInfo of GuiIndexBean, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class GuiIndexBeanBeanInfo extends VariablesBeanBeanInfo {
}
