package com.norsavia.design.runtime.ui;

import com.norsavia.design.runtime.data.IAppRuntimeData;

/**
 * Interface that defines that a Component has a runtime user interface.
 * 
 *
 */
public interface IRuntimeView {

	/**
	 * 
	 * @return true if the RuntimeView is enable
	 */
	public boolean isRuntimeViewEnabled();
	
	/**
	 * Return a JPanel representing this component.
	 * 
	 * @param app_data
	 * @param linkListener
	 * @return
	 */
	public RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData app_data, ILinkListener linkListener);
}
