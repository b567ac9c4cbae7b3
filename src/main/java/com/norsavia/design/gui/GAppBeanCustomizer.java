/*
 * Base for bean editor panels: setBean stores the bean before calling initializeCustomizer, so
 * subclasses can read it there.
 */
package com.norsavia.design.gui;

import com.norsavia.design.GAppBean;

import javax.swing.JPanel;

public abstract class GAppBeanCustomizer extends JPanel 
{

	protected GAppBean bean;

	public final void setBean(GAppBean bean) 
	{
		this.bean = bean;
		initializeCustomizer();
	}

	public final GAppBean getBean() 
	{
		return bean;
	}
	
	protected abstract void initializeCustomizer();
	public abstract boolean commitChanges();
}
