package com.norsavia.design;

import com.norsavia.common.Data;

/**
 * IStringMatrixVariableRuntime is the interface for StringMatrixVariable which is an array of array
 * of string values.  It provides access to the values, and a few utility methods for obtaining information
 * about the variable. 
 */
public interface IStringMatrixVariable {
	
	/**
	 * Gets the string value stored at the specified column and row
	 * @param col
	 * @param row
	 * @return
	 * @throws Exception
	 */
    public String getStringValue(int col, int row) throws Exception;
    
    /**
     * Sets the string value stored at the specified column and row
     * @param val
     * @param col
     * @param row
     * @throws Exception
     */
    public void setStringValue(String val, int col, int row) throws Exception;
    
    /**
     * Gets an two-dimensional array indicating the status of all elements of the N x M array 
     * @return
     * @throws Exception
     */
    public int[][] getStatus() throws Exception;
    
    /**
     * Sets the status of all elements of the N x M array
     * @param val
     * @throws Exception
     */
    public void setStatus(int[][] val) throws Exception;
    
    /**
     * Gets the status of the element at the specified row and column
     * @param col
     * @param row
     * @return
     * @throws Exception
     */
    public int getStatus(int col, int row) throws Exception;
    
    /**
     * Sets the status of the element at the specified row and column
     * @param val
     * @param col
     * @param row
     * @throws Exception
     */
    public void setStatus(int val, int col, int row) throws Exception;
    
    /**
     * Gets the string matrix variable's underlying two-dimensional array 
     * @return
     * @throws Exception
     */
    public Data[][] getStringMatrixValue() throws Exception;
    
    /**
     * Sets the string matrix variable's underlying two-dimensional array values and statuses 
     * @param newValue Contains values of strings and their statuses for each element in the array
     * @throws Exception
     */
    public void setStringMatrixValue(Data[][] newValue) throws Exception;
      
    /**
     * Returns the name of the variable including all parent bean memberships.
     * @return
     */
   public String getUniqueName();
   
   /**
    * Returns this variable's name
    * @return
    */
    public String getName();
    
    /**
     * Returns the GAppBean that owns this variable
     * @return
     */
    public GAppBean getOwnerBean();
          
    /**
     * Returns long indicating the last time this variable was modified
     * @return
     */
   public long lastModified();
}
