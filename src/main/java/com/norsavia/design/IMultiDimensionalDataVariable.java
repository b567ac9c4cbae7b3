package com.norsavia.design;

import org.json.JSONArray;

/**
 * Design provides access to an internal list of named arrays containing values of the specific type.
 * The IMultiDimensionalDataVariable can provide a (named) hierarchical grouping of data instances 
 * 
 *
 */
public interface IMultiDimensionalDataVariable {
	
	/**
	 * Currently returns a JSONArray, though we can use other JSON data structure representations as appropriate.
	 * Cannot define as we would like since JavaScript interaction with Java not compatible with parameterized data types
	 * @return
	 * @throws Exception
	 */
	public JSONArray getMultiDimensionalJsonData( ) throws Exception;

	/**
	 * Replaces the data with the given JSON array.
	 */
	public void setMultiDimensionalJsonData(JSONArray obj) throws Exception;
		
	/**
	 * Status code as defined by the Status class.
	 */
	public int getStatus( );

	/**
	 * Returns the unique name of the data so can be referenced with ResolvedMultidimensionaldataVariable.
	 * For a variable "abc" that is part of Device XYZ's Fuel branch, returns Fuel.abc for top level beans
	 * (i.e. on Design), or DeviceName.Fuel.abc
	 * The unique name (combination of name and branch name) must be unique on a bean for GAppBeans implementing this class.
	 * @return
	 */
	public String getUniqueName();

	/**
	 * The name without its branch, e.g. abc where getUniqueName gives Fuel.abc.
	 */
	public String getName();
		
	/**
	 * The bean that owns this variable.
	 */
	public GAppBean getOwnerBean();
	
	/**
	 * Returns last modification time time since 1970 in milliseconds or 0 if the last modification time not set
	 * Applicable when data is local to the GApp bean (i.e. not querying an external datastore for value).
	 * @return long
	 */
	public long lastModified();
}
