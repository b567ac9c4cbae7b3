package com.norsavia.design;

/**
 * IStringVariableRuntime is the interface for StringVariableRuntime.  It provides access to the
 * value and a few utility methods for obtaining information about the variable.
 */
public interface IStringVariable {

	/**
	 * Gets this variable's string value     
	 * @return
	 * @throws Exception
	 */
    public String getStringValue() throws Exception;
    
    /**
     * Sets this variable's string value     
     * @param newValue 
     * @throws Exception
     */
    public void setStringValue(String newValue) throws Exception;
    
    /**
     * Returns the status of this variable.  Valid return values are
     * DesignVariableRuntime.STATUS_OK, DesignVariableRuntime.STATUS_ERROR, and DesignVariableRuntime.STATUS_BAD_STATUS
     * @return
     */
    public int getStatus();
    
    /**
     * Sets the status of this variable.  Valid values are
     * DesignVariableRuntime.STATUS_OK, DesignVariableRuntime.STATUS_ERROR, and DesignVariableRuntime.STATUS_BAD_STATUS
     * @param val
     */
    public void setStatus(int val);
    
   /**
    * Returns the name of this variable
    * @return
    */
   public String getName();
   
   /**
    * Returns the name of the variable including all parent bean memberships.
    * @return
    */
   public String getUniqueName();
   
   /**
    * Returns the GAppBean that owns this variable
    * @return
    */
    public GAppBean getOwnerBean();
    
    /**
     * Returns the long indicating the last time this variable was modified
     * @return
     */
  public long lastModified();
}
