// Working replacement, written for this project, of the maker's com.norsavia.common.Data
// (their library can't be had): a timed value, a number or a string, with a status.
package com.norsavia.common;

import java.io.Serializable;

public class Data implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final double BAD_VALUE = -99999.0;
	private static final byte NUMBER = 0;
	private static final byte STRING = 2;
	private static final int GOOD = 0;
	private static final int BAD = 2;

	private long time;
	private byte type;
	private double doubleValue;
	private String stringValue;
	private int status;

	/** Bad data: status 2, value -99999.0. */
	public Data() {
		this(System.currentTimeMillis(), BAD_VALUE, BAD);
	}

	/** Good data holding value, stamped now. */
	public Data(double value) {
		this(System.currentTimeMillis(), value, GOOD);
	}

	public Data(long time, double value, int status) {
		this.time = time;
		this.type = NUMBER;
		this.doubleValue = value;
		this.status = status;
	}

	/** Type 2 makes a string value; any other type parses the text as a number. */
	public Data(long time, byte type, String value, int status) {
		this.time = time;
		this.status = status;
		if (type == STRING) {
			this.type = STRING;
			this.stringValue = value;
		} else {
			this.type = NUMBER;
			this.doubleValue = parse(value);
		}
	}

	private static double parse(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException ex) {
			return BAD_VALUE;
		}
	}

	public double getDoubleValue() {
		return type == STRING ? parse(stringValue) : doubleValue;
	}

	public int getIntValue() {
		return (int) getDoubleValue();
	}

	public long getLongValue() {
		return (long) getDoubleValue();
	}

	/** Nonzero is true. */
	public boolean getDigtialValue() {
		return getDoubleValue() != 0;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isBad() {
		return status != GOOD;
	}

	/** Copies every field of other into this. */
	public void setData(Data other) {
		time = other.time;
		type = other.type;
		doubleValue = other.doubleValue;
		stringValue = other.stringValue;
		status = other.status;
	}

	public void setDoubleValue(double value) {
		type = NUMBER;
		doubleValue = value;
		time = System.currentTimeMillis();
	}

	public void setIntValue(int value) {
		setDoubleValue(value);
	}

	/** Keeps the type: a number parses the text. */
	public void setValue(String value) {
		if (type == STRING) {
			stringValue = value;
		} else {
			doubleValue = parse(value);
		}
		time = System.currentTimeMillis();
	}

	public String getValue() {
		return valueString();
	}

	public String valueString() {
		return type == STRING ? stringValue : String.valueOf(doubleValue);
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return valueString();
	}
}
