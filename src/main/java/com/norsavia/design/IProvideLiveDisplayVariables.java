package com.norsavia.design;

/**
 * Defines an interface to for GApp bean instances to get or set information regarding variables to display
 * in the live mode component.
 */
public interface IProvideLiveDisplayVariables {

	
	/**
	 * Returns the names of all potential variables that can be displayed in the live view. This can either be a static list of values or a list the GApp Bean has
	 * discovered through some other internal means. If the GApp Bean does not support viewing of these variables, this method should return an empty array. If this method returns null,
	 * the component will store fixed values and attempt to resolve at runtime.
	 * This is a good solution for allowing GApp Bean static configuration of live display entities when the names of the configured entities can't be determined at 
	 * configuration time (i.e. dynamic tags). 
	 * @return An array of static or dynamic variable names or an empty array if variables will not be displayed in live view.
	 */
	public String[] getLiveDisplayVariableNames();

	/**
	 * Display labels for the variables that can be shown in the live view.
	 */
	public String [ ] getLiveDisplayVariableDisplayNames( );
	
	/**
	 * Whether the live view shows these variables in compact form; setCompactLiveDisplayVariables
	 * changes it.
	 */
	public boolean isCompactLiveDisplayVariables();
	
	public void setCompactLiveDisplayVariables(boolean compactView);
}
