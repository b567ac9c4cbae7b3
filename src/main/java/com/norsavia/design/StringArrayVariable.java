package com.norsavia.design;

import java.io.Serializable;

/**
 * Variable implementation for array of Strings.
 *
 */
public class StringArrayVariable extends DesignVariable implements IStringArrayVariable, Serializable, Cloneable{

	private static final long serialVersionUID = 1L;


	/**
	 * Two storage modes. When arrayElements is set, every access delegates to the elements and
	 * value and status stay unused. Otherwise value holds a String[] and status holds the matching
	 * per-index status.
	 */
	private IStringVariable[] arrayElements=null; //used only for resolved arrays
	
	private int[] status; //used only when elements are real

	public StringArrayVariable() {
	}

	public StringArrayVariable(GAppBean owner, String name, String description,
			String[] value ) 
	{
		super(owner, name, description);
		this.value = value;
		if(value!=null) {
			status = new int[value.length];
			for(int i=0; i<status.length; i++)
				status[i]=0;
		}
		this.type = STRING_ARRAY_TYPE;
	}

	public StringArrayVariable(GAppBean owner, String name, String description, IStringVariable[] vars) throws Exception {
		super (owner, name, description);
		// A null vars array fails here with a NullPointerException. An empty one is rejected
		// explicitly.
		if(vars.length==0)
			throw new Exception("Empty array argument");
		
		
		this.type = STRING_ARRAY_TYPE;
		
		arrayElements = vars;
	}

	/* (non-Javadoc)
	 * @see com.norsavia.design.Base#restoreOwnerBean(com.norsavia.design.GAppBean)
	 */
	@Override
	void restoreOwnerBean(GAppBean owner) {
		super.restoreOwnerBean(owner);
		// Only elements that are DesignVariables receive the owner. Value-mode arrays have no
		// elements to update.
		if(arrayElements==null) 
			return;
		
		for(IStringVariable element : arrayElements) {
			if(element instanceof DesignVariable)
				((DesignVariable)element).restoreOwnerBean(owner);
		}
	}
	/**
	 * gets the string value at index
	 * @param index
	 * @return
	 * @throws Exception 
	 */
	@Override
	public String getStringValue(int index)  throws Exception{
		// An index out of range throws ArrayIndexOutOfBoundsException. A value-mode variable with
		// no value throws NullPointerException.
		if(arrayElements!=null)
			return arrayElements[index].getStringValue();
		else
			return ((String[])value)[index];
	}
	
	/**
	 *  gets the String value array
	 * @return
	 * @throws Exception 
	 */
	@Override
	public String[] getStringValue() throws Exception{
		// Delegated mode builds a new array on each call. Value mode returns the stored array
		// itself, so writes into it change the variable without touching lastModified.
		if(arrayElements!=null) {
			String[] retval = new String[arrayElements.length];
			for (int i = 0; i < retval.length; i++) {
				retval[i] = arrayElements[i].getStringValue();
			}
			return retval;
		} else
			return (String[])value;
	}
	/** 
	 * sets all elements of the array to the values passed with status 0
	 * @param val otherwise ignored if array elements are already defined
	 * @throws Exception 
	 */
	@Override
	public void setStringValue(String[] val) throws Exception {
		setStringValue(val, 0);
	}
	
	/** 
	 * sets all elements of the array to the values passed with status stat
	 * @param val otherwise ignored if array elements are already defined
	 */
	public void setStringValue(String[] val, int stat) throws Exception {
		// Repeats stat for every element, so three values with stat 1 give {1, 1, 1}.
		int[] statArr = new int[val.length];
		for(int i=0; i<statArr.length; i++)
			statArr[i] = stat;
		
		setStringValue(val, statArr);			
	}
	
	/** 
	 * sets all elements of the array to the values passed with the matching status in stat
	 * @param val otherwise ignored if array elements are already defined
	 * @param stat 
	 * @throws Exception
	 */
	public void setStringValue(String[] val, int[] stat) throws Exception{
		if(arrayElements!=null) {
			// Only the shorter of val and arrayElements is copied, and extra values are ignored.
			// stat must be at least that long.
			for (int i = 0; i < val.length && i< arrayElements.length; i++) {
				arrayElements[i].setStringValue(val[i]);
				arrayElements[i].setStatus(stat[i]);
			}
		}
		else {
			// status and values are copied, so later changes to the caller's arrays do not reach
			// this variable. The value array is reused when its length matches and replaced
			// otherwise.
			this.status = new int[stat.length];
			System.arraycopy(stat, 0, this.status, 0, stat.length);
			
			String[] strArr = (String[])value;
			if(strArr==null || strArr.length!=val.length) {
				this.value = new String[val.length];
				strArr = (String[])this.value;
			}
			
			System.arraycopy(val, 0, strArr, 0, val.length);
		} 
		lastModified = System.currentTimeMillis();
	}
	
	/**
	 *  sets the string value at index
	 * @param val
	 * @param index
	 * @throws Exception 
	 */
	@Override
	public void setStringValue(String val,int index) throws Exception{
		if(arrayElements!=null)
			arrayElements[index].setStringValue(val);
		else
			((String[])value)[index]=val;
		
		lastModified = System.currentTimeMillis();
	}

	/**
	 *  gets the size of this array, or 0 if there is no value
	 * @return
	 */
	@Override
	public int getArraySize(){
		if(arrayElements!=null)
			return arrayElements.length;
		else if(value!=null)
			return ((String[])value).length;
		return 0;
	}

	
	/**
	 * get the status 
	 * @param index to retrieve status at
	 * @return
	 */
	@Override
	public int getStatus(int index){
		// A value-mode variable without a status array, such as one from the no-argument
		// constructor, reports 0.
		if(arrayElements!=null)
			return arrayElements[index].getStatus();
		else if(status!=null)
			return status[index];
		else 
			return 0;
	}
	/**
	 * sets the status value at index to status
	 * @param index to change status of
	 * @param status 
	 */
	@Override
	public void setStatus(int index, int status){
		if(arrayElements!=null)
			arrayElements[index].setStatus(status) ;
		else if(this.status!=null)
			this.status[index]=status;
		lastModified = System.currentTimeMillis();
	}
	
}
