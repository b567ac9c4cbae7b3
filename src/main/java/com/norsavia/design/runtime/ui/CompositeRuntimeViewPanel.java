package com.norsavia.design.runtime.ui;

/**
 * Base class for Panels that contain other RuntimeView Panels
 * 
 *
 */
public abstract class CompositeRuntimeViewPanel extends RuntimeViewPanel {

	/**
	 * Get the RuntimeViewPanel for each child
	 * 
	 * @return
	 */
	public abstract RuntimeViewPanel[] getChildrens();
	
	/**
	 * Show a particular RuntimeViewPanel, by component name
	 * 
	 * @param component_name
	 */
	public void showInnerRuntimeViewPanel(String component_name) {
		
	}
}
