/*
 * Editor metadata for DisplayBean, reusing CounterBeanBeanInfo's icon, customizer and help file
 * but with its own tooltip.
 */
package com.norsavia.example;

/**
 * What an editor shows for DisplayBean: the same blank icon as CounterBean, its own tooltip.
 */
public class DisplayBeanBeanInfo extends CounterBeanBeanInfo {
	@Override
	public String getBeanTooltip() {
		return "Shows the number it is given";
	}
}
