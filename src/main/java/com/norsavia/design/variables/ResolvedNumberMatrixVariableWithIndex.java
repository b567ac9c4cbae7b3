/*
 * Exposes one first-dimension slice of a number matrix as a number array, with the slice picked at
 * call time by a resolved number index variable. Reads and writes reject the bad-value marker
 * -99999 and any index outside the matrix length before touching the data.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberMatrixVariable;

public class ResolvedNumberMatrixVariableWithIndex implements IResolvedNumberArrayVariable {

    String variableName;
    INumberMatrixVariable variable;
    IResolvedNumberVariable indexVariable;

    /** Creates a new instance of ResolvedNumberMatrixVariableWithIndex */
    public ResolvedNumberMatrixVariableWithIndex(String variableName, INumberMatrixVariable variable, IResolvedNumberVariable indexVar) {
        this.variableName = variableName;
        this.variable = variable;
        this.indexVariable = indexVar;
    }

    public Data[] getNumberArray() throws Exception {
        // The index is re-read on every call, so the slice follows the current value of the index
        // variable.
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }
        Data[][] numMatrixData = variable.getData();
        // Example: with 3 entries in the first dimension, index 3 or -1 throws, while 0 to 2 pass.
        if ((arrayIndex < 0) || (arrayIndex >= numMatrixData.length)) {
            throw new Exception("Invalid Array index " + arrayIndex + " for an Matrix of " + numMatrixData.length + " columns");
        }

        return numMatrixData[arrayIndex];
    }

    public void setNumberArray(Data[] value) throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();

        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }

        Data[][] numMatrixData = variable.getData();

        if ((arrayIndex < 0) || (arrayIndex >= numMatrixData.length)) {
            throw new Exception("Invalid Array index " + arrayIndex + " for an Matrix of " + numMatrixData.length + " columns");
        }

        // Copies only as many elements as both arrays share: a slice of 5 with a value of 3
        // updates elements 0 to 2 and leaves 3 and 4 unchanged, each existing Data being updated
        // in place before the whole matrix is passed back.
        for (int i = 0; (i < numMatrixData[arrayIndex].length) && (i < value.length); i++) {
            numMatrixData[arrayIndex][i].setData(value[i]);
        }
        variable.setData(numMatrixData);
    }

    /**
     * Skips the bad-value and range checks; any exception, including one from an out-of-range
     * index, yields 0.
     */
    public int getArraySize() {
        try {
            int arrayIndex = indexVariable.getNumberValue().getIntValue();
            Data[][] matrix = variable.getData();
            return matrix[arrayIndex].length;
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }
}
