package com.norsavia.design;

import com.norsavia.common.Data;

/**
 * Design provides access to an internal list of named arrays containing values of the specific type.
 * The INumberMatrixVariable provides an encapsulation of the array and provides methods for getting/setting data.
 * 
 *
 */
public interface INumberMatrixVariable {
	
	/**
	 * Rows come first, then columns, in every method of this interface.
	 */
	public int getIntValue(int row, int column) throws Exception;

	public void setIntValue(int row, int column, int value) throws Exception;
	
	public double getDoubleValue(int row, int column) throws Exception;

	/**
	 * The value comes first here, unlike setIntValue(row, column, value). Swapped int arguments
	 * compile silently.
	 */
	public void setDoubleValue(double value, int row, int column) throws Exception;
	
	//The dimensions are implied by the dimension of the "getStatusValues()” array. 
	/**
	 * Returns the statuses associated with each of the variable's values.
	 * The IResolvedNumberMatrixVariable can be implemented to store a reference
	 * to the input/output bean to defer lookup of values until required.
	 * 
	 * Throws exception if an error retrieving the variable's status occurs.
	 */
	public int [ ] [ ] getStatus( ) throws Exception;	

	/**
	 * Set the status values associated with each value of the array to be the contents of the statusValues array.
	 * Values beyond the length of statusValues should be considered to have a status of Status.UNDEFINED.
	 * If statusValues array contains more elements than the value array, the excess values should be ignored.
	 * @param status
	 * @throws Exception if an exception occurs setting the status
	 */
	public void setStatus( int [ ] [ ] status ) throws Exception;	

	/**
	 * Returns the statuses associated with each of the variable's values.
	 * The IResolvedNumberMatrixVariable can be implemented to store a reference
	 * to the input/output bean to defer lookup of values until required.
	 * 
	 * Throws exception of an error retrieving the variable's status occurs.
	 */
	public int getStatus( int row, int column ) throws Exception;	

	/**
	 * Set the status values associated with each value of the array to be the contents of the statusValues array.
	 * Values beyond the length of statusValues should be considered to have a status of Status.Undefined.
	 * If statusValues array contains more elements than the value array, the excess values should be ignored.
	 * @param status
	 */
	public void setStatus( int row, int column, int status ) throws Exception;	
	
	/**
	 * Implementations should convert the various internal value representations to an object array of appropriate Data objects
	 */
	public Data [ ] [ ] getData( ) throws Exception;

	/**
	 * Same row and column order as getIntValue.
	 */
	public Data getData( int row, int column ) throws Exception;

	/**
	 * Replaces the whole matrix; its size follows the dimensions of the data array.
	 */
	public void setData( Data [ ] [ ] data ) throws Exception;

	
	/**
	 * Returns the unique name of the data matrix so can be referenced with ResolvedNumberMatrixVariable.
	 * For a variable "abc" that is part of Device XYZ's Fuel branch, returns Fuel.abc for top level beans
	 * (i.e. on Design), or DeviceName.Fuel.abc
	 * @return
	 */
	public String getUniqueName();

	/**
	 * The name without its branch, e.g. abc where getUniqueName gives Fuel.abc.
	 */
	public String getName();
	
	public GAppBean getOwnerBean();
	
	/**
	 * Returns last modification time time since 1970 in milliseconds or 0 if the last modification time not set
	 * Applicable when data is local to the GApp bean (i.e. not querying an external datastore for value).
	 * @return long
	 */
	public long lastModified();	
	
}
