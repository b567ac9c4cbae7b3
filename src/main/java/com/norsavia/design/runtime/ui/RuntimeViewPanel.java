package com.norsavia.design.runtime.ui;

import javax.swing.JPanel;

/**
 * Helper class that allows us to distinguish when the panel is a RuntimeViewPanel versus just another JPanel
 * 
 *
 */
public class RuntimeViewPanel extends JPanel {
	
	/**
	 * Does nothing here; subclasses override it to act on close.
	 */
	public void close() {
		
	}

	/**
	 * Reset the runtime data
	 */
	public void resetRuntimeViewData() {
		
	}

}
