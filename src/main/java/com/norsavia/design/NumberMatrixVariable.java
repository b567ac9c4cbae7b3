package com.norsavia.design;

import com.norsavia.common.Data;
import com.norsavia.utils.DoubleMath;

import java.io.Serializable;

/**
 * NumberMatrixVariable is the implementation of a two-dimensional array of double values and their statuses
 */
public class NumberMatrixVariable extends DesignVariable implements INumberMatrixVariable, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * When non-null, each proxy is one column, so [col][row] maps to proxyVariables[col] at index
	 * row.
	 */
	private INumberArrayVariable[] proxyVariables = null;
	
	/**
	 * Constructs a NumberMatrixVariable with the specified owner, name, description, and Data values
	 * @param owner
	 * @param name
	 * @param description
	 * @param value
	 */
	public NumberMatrixVariable(GAppBean owner, String name, String description, Data[][] value) {
		super(owner, name, description); 
		this.value = value;
		if(this.value == null ) 
			this.value = new Data[0][0];
		type = NUMBER_MATRIX_TYPE;
	}
	
	/**
	 * Constructs a NumberMatrixVariable with the specified owner, name, description, and Double values.  Sets
	 * status to OK for a good value and 'Bad status' for a bad or NaN double
	 * @param owner
	 * @param name
	 * @param description
	 * @param value
	 */
	public NumberMatrixVariable(GAppBean owner, String name, String description, Double[][] value) {
		super(owner, name, description); 
		type = NUMBER_MATRIX_TYPE;
		if(value != null) {
			Data[][] data = new Data[value.length][];
			for(int i=0; i<value.length; i++) {
				data[i] = new Data[value[i].length];
				for(int j=0; j<value[i].length; j++) {
					// Bad or NaN doubles get status 2, all others get 0. Each element takes its
					// own timestamp.
					if(DoubleMath.IsBad(value[i][j]) || Double.isNaN(value[i][j])) {
						data[i][j] = new Data(System.currentTimeMillis(), value[i][j], 2);
					} else {
						data[i][j] = new Data(System.currentTimeMillis(), value[i][j], 0);
					}
				}
			}
			this.value = data;
		} else {
			this.value = new Data[0][0];
		}
	}
	
	/**
	 * Constructs a NumberMatrixVariable with the specified owner, name, description and array of
     * NumberArrayVariables as a proxy
	 * @param owner
	 * @param name
	 * @param description
	 * @param proxy an array of NumberArrayVariables from the parent GAppBean
	 */ 
	public NumberMatrixVariable(GAppBean owner, String name, String description, INumberArrayVariable[] proxy) {
		super(owner, name, description); 
		type = NUMBER_MATRIX_TYPE;
		// value stays null in proxy mode. Every accessor checks proxyVariables first for this
		// reason.
		proxyVariables = proxy;
	}
	
	/**
	 * Sets the owner bean reference on this variable and on any proxy variables
	 * that are design variables.
	 */
	@Override
    void restoreOwnerBean(GAppBean owner) {
		super.restoreOwnerBean(owner);
		
		if( proxyVariables == null )
		   return;
		
		for(INumberArrayVariable proxy : proxyVariables) {
			if(proxy instanceof DesignVariable) {
				((DesignVariable)proxy).restoreOwnerBean(owner);
			}
		}
	}

	public int getIntValue(int colIndex, int rowIndex) throws Exception{
		if(proxyVariables != null) {
			return proxyVariables[colIndex].getIntValue(rowIndex);
		}
		
		// No bounds check is made here. An index out of range throws
		// ArrayIndexOutOfBoundsException.
		return ((Data[][])value)[colIndex][rowIndex].getIntValue();
	}
	
	public void setIntValue(int val, int colIndex, int rowIndex) throws Exception{
		if(proxyVariables != null) {
			proxyVariables[colIndex].setIntValue(val, rowIndex);
		} else {
			((Data[][])value)[colIndex][rowIndex].setIntValue(val);
			// lastModified is updated only in value mode. In proxy mode the proxy records its own
			// change.
			lastModified = System.currentTimeMillis();
		}
	}

	public double getDoubleValue(int colIndex, int rowIndex) throws Exception {
		if(proxyVariables != null) {
			return proxyVariables[colIndex].getDoubleValue(rowIndex);
		}
		
		return ((Data[][])value)[colIndex][rowIndex].getDoubleValue();
	}

	public void setDoubleValue(double val, int colIndex, int rowIndex) throws Exception{
		if(proxyVariables != null) {
			proxyVariables[colIndex].setDoubleValue(val, rowIndex);
		} else {
			((Data[][])value)[colIndex][rowIndex].setDoubleValue(val);
			lastModified = System.currentTimeMillis();
		}
	}

	public int[][] getStatus() throws Exception {
		if(proxyVariables != null) {
			int[][] retval = new int[proxyVariables.length][];
			for(int i=0; i<proxyVariables.length; i++) {
				retval[i] = proxyVariables[i].getStatus();
			}
			return retval;
		} else {
			Data[][] data = (Data[][])value;
			int[][] retval = new int[data.length][];
			for(int i=0; i<data.length; i++) {
				retval[i] = new int[data[i].length];
				for(int j=0; j<data[i].length; j++) {
					retval[i][j] = data[i][j].getStatus();
				}
			}
			return retval;
		}
	}

	public void setStatus(int[][] status) throws Exception{
		if(proxyVariables != null) {
			// Bounded by both lengths, so surplus rows or proxies are left untouched.
			for(int i=0; i<status.length && i<proxyVariables.length; i++) {
				proxyVariables[i].setStatus(status[i]);
			}
		} else {
			Data[][] data = (Data[][])value;
			// Each status row must fit inside the matching data row, or the access throws.
			for(int i=0; i<status.length; i++) {
				for(int j=0; j<status[i].length; j++) {
					data[i][j].setStatus(status[i][j]);
				}
			}
			lastModified = System.currentTimeMillis();
		}
	}

	public int getStatus(int col, int row) throws Exception {
		if(proxyVariables != null) {
			return proxyVariables[col].getStatus(row);
		}
		
		return ((Data[][])value)[col][row].getStatus();
	}

	public void setStatus(int newStatus, int col, int row) throws Exception {
		if(proxyVariables != null) {
			proxyVariables[col].setStatus(newStatus, row);
		} else {
			((Data[][])value)[col][row].setStatus(newStatus);
			lastModified = System.currentTimeMillis();
		}
	}

	public Data[][] getData() throws Exception {
		if(proxyVariables != null) {
			Data[][] retval = new Data[proxyVariables.length][];
			for(int i=0; i<proxyVariables.length; i++) {
				retval[i] = proxyVariables[i].getData();
			}
			return retval;
		}
		
		// Returns the internal array itself, so changes by the caller write through to this
		// variable.
		return (Data[][])value;
	}
	
	public Data getData(int column, int row) throws Exception {
		if(proxyVariables != null) {
			return proxyVariables[column].getData(row);
		}
		
		return ((Data[][])value)[column][row];
	}

	public void setData(Data[][] val) throws Exception {
		if(proxyVariables != null) {
			for(int i=0; i<val.length && i<proxyVariables.length; i++) {
				proxyVariables[i].setData(val[i]);
			}
		} else {
			// Stores the given array by reference, so later changes by the caller are visible
			// here.
			value = val;
			lastModified = System.currentTimeMillis();
		}
	}
}
