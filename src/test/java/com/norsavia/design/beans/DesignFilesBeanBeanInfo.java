/*
 * BeanInfo of DesignFilesBean, taking all its behaviour from VariablesBeanBeanInfo.
 */
package com.norsavia.design.beans;

public class DesignFilesBeanBeanInfo extends VariablesBeanBeanInfo {
}
