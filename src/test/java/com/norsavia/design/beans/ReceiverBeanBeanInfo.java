/*
 * BeanInfo of ReceiverBean, inheriting everything from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class ReceiverBeanBeanInfo extends VariablesBeanBeanInfo {
}
