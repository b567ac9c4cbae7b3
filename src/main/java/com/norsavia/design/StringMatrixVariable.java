package com.norsavia.design;

import com.norsavia.common.Data;

import java.io.Serializable;

/**
 * value always holds a Data[][]. Rows may have different lengths, taken from each input row.
 */
public class StringMatrixVariable extends DesignVariable implements
		IStringMatrixVariable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * constructs a Matrix variable from the stringValue
	 * 
	 */
	public StringMatrixVariable(GAppBean owner, String name,
			String description, String[][] value) {
		super(owner, name, description);
		this.type = STRING_MATRIX_TYPE;

		// Every cell created here shares one timestamp. A null input gives an empty 0x0 matrix
		// instead of null.
		long curTime = System.currentTimeMillis();
		if (value != null) {
			Data[][] data = new Data[value.length][];
			for (int i = 0; i < value.length; i++) {
				data[i] = new Data[value[i].length];
				for (int j = 0; j < data[i].length; j++)
					data[i][j] = new Data(curTime, (byte) 2,
							value[i][j], 0);
			}

			this.value = data;

		} else {
			this.value = new Data[0][0];
		}
	}

	/**
	 * gets the string value at the given cell
	 * 
	 * @param colIndex
	 * @param rowIndex
	 * @return
	 */
	@Override
	public String getStringValue(int colIndex, int rowIndex) throws Exception {
		// The outer index is colIndex, so value[i] from the constructor is column i as seen by
		// these accessors.
		return ((Data[][]) value)[colIndex][rowIndex].toString();
	}

	/**
	 * sets the string value at the given cell to val
	 * 
	 * @param val
	 * @param colIndex
	 * @param rowIndex
	 */
	@Override
	public void setStringValue(String val, int colIndex, int rowIndex)
			throws Exception {
		((Data[][]) value)[colIndex][rowIndex].setValue(val);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * gets the status of every cell
	 * 
	 * @return
	 */
	@Override
	public int[][] getStatus() throws Exception {

		Data[][] data = (Data[][]) value;

		// The result has the same possibly ragged shape as the matrix.
		int[][] retval = new int[data.length][];
		for (int i = 0; i < data.length; i++) {
			retval[i] = new int[data[i].length];
			for (int j = 0; j < data[i].length; j++)
				retval[i][j] = data[i][j].getStatus();
		}

		return retval;
	}

	/**
	 * sets the status of every cell given in status
	 * 
	 * @param status
	 */
	@Override
	public void setStatus(int[][] status) throws Exception {
		Data[][] data = (Data[][]) value;

		// Only cells covered by status are changed. A status array larger than the matrix throws
		// ArrayIndexOutOfBoundsException part way through, leaving earlier cells updated.
		for (int i = 0; i < status.length; i++)
			for (int j = 0; j < status[i].length; j++)
				data[i][j].setStatus(status[i][j]);

		lastModified = System.currentTimeMillis();
	}

	/**
	 * get status
	 * 
	 * @param col
	 * @param row
	 */
	@Override
	public int getStatus(int col, int row) throws Exception {
		return ((Data[][]) value)[col][row].getStatus();
	}

	/**
	 * set status
	 * 
	 * @param newStatus
	 * @param col
	 * @param row
	 */
	@Override
	public void setStatus(int newStatus, int col, int row) throws Exception {
		((Data[][]) value)[col][row].setStatus(newStatus);
		lastModified = System.currentTimeMillis();
	}

	/**
	 * gets the Data values of this Matrix
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public Data[][] getStringMatrixValue() throws Exception {
		// Returns the stored array itself. Changes made through it do not update lastModified.
		return (Data[][]) value;
	}

	/**
	 * sets the Data values of this Matrix
	 * 
	 * @param val
	 * @throws Exception
	 */
	@Override
	public void setStringMatrixValue(Data[][] val) throws Exception {
		// Stores the reference without copying, so the caller's array becomes the matrix.
		value = val;
		lastModified = System.currentTimeMillis();
	}

}
