package com.norsavia.design;

import java.io.Serializable;

/**
 * Variable implementation for a String.  Implements interface IStringVariable
 *
 */
public class StringVariable extends DesignVariable implements IStringVariable, Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	
	private int status;
	
	public StringVariable() {
	}

	public StringVariable(GAppBean owner, String name, String description, String value) {
		super(owner, name, description);
		this.value = value;
		this.type = STRING_TYPE;
		this.status = 0;
	}

	/**
	 * returns the String value of this Variable
	 * 
	 */
	@Override
	public String getStringValue() {
		return (String) value;
	}

	/**
	 * sets this Variable's value to val, leaving the status unchanged
	 * 
	 * @param val
	 */
	@Override
	public void setStringValue(String val) {
		// The check compares references. An equal string held in a different object still counts
		// as a change and updates lastModified.
		if(value==val) // same reference, nothing to change
        	return ;
		value = val;
		lastModified = System.currentTimeMillis();
	}

	/**
	 * sets this Variable's value to val with a status of stat
	 * 
	 * @param val
	 *            ,stat
	 */
	public void setStringValue(String val, int stat) {
		// The status is always applied, even when the value is unchanged, so lastModified is
		// updated in any case.
		setStringValue(val);
		setStatus(stat);
	}
	
	/**
	 * get the status 
	 */
	@Override
	public int getStatus(){
		return status;
	}
	/**
	 * sets the status to status
	 * @param status 
	 * 
	 */
	@Override
	public void setStatus(int status){
		// lastModified moves even when the status value is the same.
		this.status = status;
		lastModified = System.currentTimeMillis();
	}

}
