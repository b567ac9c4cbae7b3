package com.norsavia.design;

import com.norsavia.common.Data;

import java.io.Serializable;

/**
 * NumberVariable contains a primitive double value and the status of its value at runtime
 * The status is needed only in the runtime in order to notify the UI clients (usually app pages) of
 * various error conditions.   
 */
public class NumberVariable extends DesignVariable implements INumberVariable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * status - OK (0) normally unless read from hardware had problems
	 * status is only needed on the device for notifying the UI objects (eg. app pages lamps)
	 */
	protected int status = 0;

	/**
	 * Used for deserialization when variables are restored from persistent storage.
	 */
	public NumberVariable() {
		/* empty constructor for auto instantiation */
	}

	/**
	 * Constructs a NumberVariable with the specified owner, name, description, initial value
	 * @param owner - GAppBean object that owns this variable
	 * @param name
	 * @param description
	 * @param value
	 */
	public NumberVariable(GAppBean owner, String name, String description, double value) {
		super(owner, name, description); 
		type = NUMBER_TYPE;
		// The double is autoboxed to Double. getDoubleValue and getIntValue cast value to Double
		// and rely on that.
		this.value = value;
	}
	
	/**
	 * Constructs a NumberVariable with the specified owner, name, description, initial value as int,
	 * which is just wrapping an int inside a Double object
	 * @param owner - GAppBean object that owns this variable
	 * @param name
	 * @param description
	 * @param value
	 */
	public NumberVariable(GAppBean owner, String name, String description, int value) {
		super(owner, name, description); 
		type = NUMBER_TYPE;
		this.value = new Double(value);
	}

	/**
	 * Returns the current value and status as a Data object
	 */
public Data getData(){
		return new Data(System.currentTimeMillis(), getDoubleValue(), getStatus());
	}
	
	public int getIntValue() throws Exception{
		// intValue truncates toward zero, so 2.9 gives 2.
		return ((Double)value).intValue();
	}

	public void setIntValue(int val){
		setDoubleValue((double)val);
	}

	public double getDoubleValue(){
		return (Double)value;
	}

	public void setDoubleValue(double val){
		// Leaves status unchanged. setData and the two-argument overload replace both value and
		// status.
		value = val;
		lastModified = System.currentTimeMillis();
	}

	public void setDoubleValue(double val, int status){
		value = val;
		this.status = status;
		lastModified = System.currentTimeMillis();
	}
	
	public void setData(Data val){
		setDoubleValue(val.getDoubleValue(), val.getStatus());
	}

	public int getStatus(){
		return status;
	}

	public void setStatus(int status){
		this.status = status;
		lastModified = System.currentTimeMillis();
	}

	public static NumberVariable getNumberVariable(DesignVariable oldVar) {
		// oldVar's value must be a Double. A null value throws NullPointerException when it is
		// unboxed to double.
		return new NumberVariable(
				oldVar.getOwnerBean(), 
				oldVar.getName(),
				oldVar.getDescription(), 
				(Double)oldVar.getValue());
	}
}
