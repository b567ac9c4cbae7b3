package com.norsavia.design;

/**
 * Design provides access to and internal list of named arrays containing values of the specific type.
 * The IStringArrayVariable provides an encapsulation of the array and provides methods for getting/setting data
 * 
 *
 */
public interface IStringArrayVariable {
	
	/**
	 * index must be in 0 to getArraySize()-1.
	 */
	public String getStringValue( int index ) throws Exception;
	
	/**
	 * Implementations return a copy of the values in the string array when called
	 * so the result can't be manipulated to change the array value.
	 * @return
	 */
	public String [ ] getStringValue( ) throws Exception;
	
	/**
	 * Since getStringValue() returns a copy, changes to that copy take effect only when passed
	 * back through this method.
	 */
	public void setStringValue( String [ ] value ) throws Exception;	

	/**
	 * The value comes before the index, the reverse of getStringValue(index).
	 */
	public void setStringValue( String value, int index ) throws Exception;
		
	/**
	 * Returns the status value associated with the string value at index
	 * Statii returned are as defined in Status class
	 * @return Status associated with value at index
	 */
	public int getStatus( int index );
	
	/**
	 * Unlike the number array status methods, this one declares no checked exception.
	 */
	public void setStatus( int index, int status );
	
	/**
	 * Returns a non-negative integer that indicates the number of elements the array can store.
	 * The array elements, when referenced through methods in the Design/StringArrayVariable interfaces should not be referenced outside the size of the array.
	 * @return
	 */
	public int getArraySize();
	
	/**
	 * Return the GApp bean instance that is the owner of this array variable.
	 * @return
	 */
	public GAppBean getOwnerBean();
	
	/**
	 * Returns the unique name/id of this variable (i.e. the combination of bean name and variable name)
	 * @return
	 */
	public String getUniqueName();

	/**
	 * The variable name alone, without the bean name that getUniqueName includes.
	 */
	public String getName();
		
	/**
	 * Returns last modification time time since 1970 in milliseconds or 0 if the last modification time not set
	 * Applicable when data is local to the GApp bean (i.e. not querying an external datastore for value).
	 * @return long
	 */
	public long lastModified();
	
}
