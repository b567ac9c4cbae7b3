package com.norsavia.design;

import com.norsavia.common.Data;

/**
 * A single numeric design variable with a status and an owning bean; getUniqueName gives its
 * branch-qualified name.
 */
public interface INumberVariable {
	
	public int getIntValue() throws Exception;

	/**
	 * The setters change the value only; the status is set separately with setStatus.
	 */
	public void setIntValue(int value) throws Exception;
	
	public double getDoubleValue() throws Exception;

	public void setDoubleValue(double value) throws Exception;
		
	/**
	 * Returns last modification time time since 1970 in milliseconds or 0 if the last modification time not set
	 * Applicable when data is local to the GApp bean (i.e. not querying an external datastore for value).
	 * @return long
	 */
	public long lastModified();
	
	/**
	 * Returns the status associated with the variable's value.
	 * The IResolvedNumberVariable can be implemented to store a reference
	 * to the input bean to defer the implementation of this method until required.
	 * 
	 * Value is the status corresponding to the status code returned from the Design interface
	 * 
	 * Throws exception of an error retrieving the variable's status occurs.
	 */
	public int getStatus( ) throws Exception;	
	
	/**
	 * Takes the same status codes that getStatus returns.
	 */
	public void setStatus( int status ) throws Exception;

	/**
	 * Returns the unique name of the data (i.e. includes the branch name in the form BranchName.VarName) 
	 * so variable instance can be uniquely referenced
	 * @return
	 */
	public String getUniqueName();

	/**
	 * The name without its branch; getUniqueName returns BranchName.VarName.
	 */
	public String getName();
	
	public GAppBean getOwnerBean( );
	
	/**
	 * Get any associated data value together with this variable
	 * @return
	 * @throws Exception 
	 */
	public Data getData() throws Exception;
		
}
