package com.norsavia.design.runtime.ui;

import com.norsavia.design.runtime.data.IAppRuntimeData;

/**
 *  A composite runtime view, that contains other runtime views
 * 
 *
 */
public interface ICompositeRuntimeView extends IRuntimeView {

	
	/**
	 * Composite views build their panel through getCompositeRuntimeViewPanel. Through this method
	 * they always return null.
	 */
	@Override
	default RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData app_data, ILinkListener linkListener) {
		return null;
	}
	
	/**
	 * Return a composite JPanel representing this component.
	 * 
	 * @param app_data
	 * @param linkListener
	 * @param runtimeViewPanelFactory
	 * @return
	 */
	public CompositeRuntimeViewPanel getCompositeRuntimeViewPanel(IAppRuntimeData app_data, ILinkListener linkListener, IRuntimeViewPanelFactory runtimeViewPanelFactory);
	
	/**
	 * Return true if this RuntimeView contains the sub panel associated with the given component name
	 * @param component_name
	 * @return
	 */
	public boolean containsRuntimeView(String component_name);
}
