package com.norsavia.design;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * MultiDimensionalDataVariable is a design variable that holds an N-dimensional JSON array 
 *
 */
public class MultiDimensionalDataVariable extends DesignVariable implements IMultiDimensionalDataVariable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so Java serialization does not write the array; after a restore it is null until
	 * set again, and getStatus reports 2.
	 */
	transient JSONArray arrayValue;
	
	/**
	 * Empty constructor so that object can be reflectively instantiated for serialization
	 */
	public MultiDimensionalDataVariable() {
	}
		
	/**
	 * Constructs a multi-dimensional data variable with the specified owner, name and description
	 * @param owner
	 * @param name
	 * @param description
	 */
	public MultiDimensionalDataVariable(GAppBean owner, String name, String description){
		super(owner, name, description);
		type = MULTI_DIMENSIONAL_DATA_TYPE;
	}

	public JSONArray getMultiDimensionalJsonData() throws Exception {
		return arrayValue;
	}

	/** 
	 * Sets the underlying JSON array for this multi-dimensional data variable
	 */
	public void setMultiDimensionalJsonData(JSONArray value) throws Exception {
		arrayValue = value;
		setValue("");  // Use DesignVariable.setValue() to record the change
	}
	
	/**
	 * Returns OK status (0) when an array value is set, bad status (2) otherwise.
	 */
	@Override
	public int getStatus() {
	   // Status follows only whether an array is present, not what the array contains.
	   return arrayValue != null ? 0 : 2;
	}

}
