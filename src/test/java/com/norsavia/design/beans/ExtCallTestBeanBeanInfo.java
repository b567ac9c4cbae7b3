package com.norsavia.design.beans;

/** BeanInfo of ExtCallTestBean. */
public class ExtCallTestBeanBeanInfo extends VariablesBeanBeanInfo {
}
