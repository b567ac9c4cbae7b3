/*
 * Base for design elements drawn on a canvas: it keeps the element, a selection flag, a bounds
 * rectangle and one optional update listener. getBounds hands out a copy. setLocation and setSize
 * swap in a new rectangle that keeps the other two values. setBounds keeps the caller's rectangle
 * itself, so later changes to that object move the element.
 */
package com.norsavia.design.gui;

import com.norsavia.design.DesignElement;
import com.norsavia.design.IGUIUpdateListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractDesignElementGUI implements DesignElementGUI
{
	DesignElement element;
	public AbstractDesignElementGUI(DesignElement element)
	{
		this.element = element;
	}
	
	/**
	 * An element placed by point gets a 100 by 100 box; the one-argument constructor leaves bounds
	 * at 0, 0, 0, 0.
	 */
	public AbstractDesignElementGUI(DesignElement element, Point location)
	{
		this.element = element;
		this.bounds = new Rectangle(location.x, location.y, 100, 100);
	}
	
	public AbstractDesignElementGUI(DesignElement element, Rectangle bounds)
	{
		this.element = element;
		this.bounds = bounds;
	}
	
	public DesignElement getDesignElement()
	{
		return element;
	}
	
	protected boolean selected = false;
	protected IGUIUpdateListener guiUpdateListener;
	
	public boolean isSelected()
	{
		return selected;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void setGUIUpdateListener(IGUIUpdateListener listener)
	{
		guiUpdateListener = listener;
	}
	
	/**
	 * The listener receives the live bounds field, not a copy; with no listener set, nothing
	 * happens.
	 */
	public void notifyGUIUpdate()
	{
		if ( guiUpdateListener != null )
		{
			guiUpdateListener.guiUpdated(bounds);
		}
	}
	
	protected Rectangle bounds = new Rectangle(0, 0, 0, 0);
	
	public Rectangle getBounds()
	{
		return new Rectangle(bounds);
	}
	
	public void setLocation(Point location)
	{
		this.bounds = new Rectangle(location.x, location.y, bounds.width, bounds.height);
	}
	
	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds;
	}
	
	public void setSize(Dimension size)
	{
		this.bounds = new Rectangle(bounds.x, bounds.y, size.width, size.height);
	}
}
