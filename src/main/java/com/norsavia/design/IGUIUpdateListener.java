package com.norsavia.design;

import java.awt.Rectangle;

/**
 * Listener notified when the GUI of a graphics component was updated.
 *
 */
public interface IGUIUpdateListener {
	
	/**
	 * Called with the Rectangle identifying the area of the canvas that was updated and needs redraw
	 * @param canvasBounds
	 */
	public void guiUpdated(Rectangle canvasBounds);
	
}
