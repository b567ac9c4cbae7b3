package com.norsavia.design;

import com.norsavia.common.Data;

/**
 * Design provides access to an internal list of named arrays containing values of the specific type.
 * The INumberArrayVariable provides an encapsulation of the array and provides methods for getting/setting data.
 * 
 *
 */
public interface INumberArrayVariable {
	
	/**
	 * index must be in 0 to getArraySize()-1.
	 */
	public int getIntValue(int index) throws Exception;

	public void setIntValue(int index, int value) throws Exception;

	public double getDoubleValue(int index) throws Exception;

	/**
	 * The value comes before the index here, unlike setIntValue(index, value). Swapped int
	 * arguments still compile and write the wrong element.
	 */
	public void setDoubleValue(double value, int index) throws Exception;
		
	/**
	 * Returns a non-negative integer that indicates the number of elements the array can store.
	 * The array elements, when referenced through methods in the Design/NumberArrayVariable interfaces should not be referenced outside the size of the array.
	 * @return
	 */
	public int getArraySize();
	
	/**
	 * After the size shrinks, indices that were valid before can fall outside the array.
	 */
	public void setArraySize(int newSize);
	
	/**
	 * Returns the statuses associated with each of the variable's values.
	 * The IResolvedNumberArrayVariable() can be implemented to store a reference
	 * to the input/output bean to defer lookup of values until required.
	 * 
	 * Throws exception if an error retrieving the variable's status occurs.
	 */
	public int [ ] getStatus( ) throws Exception;

	/**
	 * Set the status values associated with each value of the array to be the contents of the statusValues array.
	 * Values beyond the length of statusValues should be considered to have a status of Status.UNDEFINED.
	 * If statusValues array contains more elements than the value array, the excess values should be ignored.
	 * @param status
	 */
	public void setStatus( int [ ] status ) throws Exception;
	
	/**
	 * Returns the statuses associated with each of the variable's values.
	 * The IResolvedNumberArrayVariable() can be implemented to store a reference
	 * to the input/output bean to defer lookup of values until required.
	 * 
	 * Throws exception if an error retrieving the variable's status occurs.
	 */
	public int getStatus( int index ) throws Exception;

	/**
	 * Set the status values associated with each value of the array to be the contents of the statusValues array.
	 * Values beyond the length of statusValues should be considered to have a status of Status.Undefined.
	 * If statusValues array contains more elements than the value array, the excess values should be ignored.
	 * @param status
	 * @throws Exception if an error occurs setting the status
	 */
	public void setStatus( int index, int status ) throws Exception;
	
	/**
	 * Implementations should convert the various internal value representations to an object array of appropriate Data objects
	 * @return Data array containing the value and status information of the array elements.
	 */
	public Data [ ] getData( ) throws Exception;

	/**
	 * Same index range as getIntValue.
	 */
	public Data getData( int index ) throws Exception;

	/**
	 * Replaces all elements, each Data carrying a value and a status.
	 */
	public void setData( Data [ ] data ) throws Exception;
	
	/**
	 * Returns the unique name of the data so can be referenced with ResolvedNumberVariable.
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
		
	public GAppBean getOwnerBean();
	
	/**
	 * Returns last modification time time since 1970 in milliseconds or 0 if the last modification time not set
	 * Applicable when data is local to the GApp bean (i.e. not querying an external datastore for value).
	 * @return long
	 */
	public long lastModified();
		
}
