package com.norsavia.design.gui;

import com.norsavia.design.DesignElement;
import com.norsavia.design.IGUIUpdateListener;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A drawable, selectable element on the design sheet.
 */
public interface DesignElementGUI
{
	/**
	 * Returns the model element this view draws.
	 */
	DesignElement getDesignElement();
	
	boolean isSelected();
	void setSelected(boolean select);
	
	/** Returns the bounds of the design element within the JComponent rectangle
	 * coordinates. */
	Rectangle getBounds();
	
	/** Paints the design element in the graphics context */
	void paint(JComponent sheet, Graphics2D g);
	
	void setGUIUpdateListener(IGUIUpdateListener updateListener);
}
