package com.norsavia.design.runtime.ui;

/**
 * Factory class that creates a RuntimeViewPanel or null
 *
 */
public interface IRuntimeViewPanelFactory {
	
	/**
	 * Callers must handle a null result for views without a panel.
	 */
	public RuntimeViewPanel createRuntimeViewPanel(IRuntimeView runtimeView);

}
