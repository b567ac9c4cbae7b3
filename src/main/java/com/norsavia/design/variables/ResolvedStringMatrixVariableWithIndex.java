/*
 * Exposes one first-dimension slice of a string matrix as a string array, chosen at call time by a
 * resolved number index variable. Reads turn the slice's Data values into strings. Writes copy
 * strings into the existing Data objects and then hand the whole matrix back to the variable. Both
 * check the index against -99999 and against the matrix length before use.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.IStringMatrixVariable;

public class ResolvedStringMatrixVariableWithIndex implements IResolvedStringArrayVariable {

    String variableName;
    IStringMatrixVariable variable;
    IResolvedNumberVariable indexVariable;

    /** Creates a new instance of ResolvedStringMatrixVariableWithIndex */
    public ResolvedStringMatrixVariableWithIndex(String variableName, IStringMatrixVariable variable, IResolvedNumberVariable indexVar) {
        this.variableName = variableName;
        this.variable = variable;
        this.indexVariable = indexVar;
    }

    public String[] getStringArray() throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }
        Data[][] strMatrixData = variable.getStringMatrixValue();
        if ((arrayIndex < 0) || (arrayIndex >= strMatrixData.length)) {
            throw new Exception("Invalid Array index " + arrayIndex + " for an Matrix of " + strMatrixData.length + " columns");
        }
        // A new String array is built, so edits to the result do not reach the matrix; each
        // element's value must be non-null, since toString is called on it.
        String[] retval = new String[strMatrixData[arrayIndex].length];
        for(int i = 0; i < retval.length; i++) {
            retval[i] = strMatrixData[arrayIndex][i].getValue().toString();
        }
        return retval;
    }

    public void setStringArray(String[] value) throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();

        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }

        Data[][] strMatrixData = variable.getStringMatrixValue();

        if ((arrayIndex < 0) || (arrayIndex >= strMatrixData.length)) {
            throw new Exception("Invalid Array index " + arrayIndex + " for an Matrix of " + strMatrixData.length + " columns");
        }

        // Copies only the overlapping part: a slice of 4 and a value of 6 updates elements 0 to 3
        // and drops the last two strings.
        for (int i = 0; (i < strMatrixData[arrayIndex].length) && (i < value.length); i++) {
            strMatrixData[arrayIndex][i].setValue(value[i]);
        }
        variable.setStringMatrixValue(strMatrixData);
    }

    public int getStatus(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setStatus(int index, int status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Any exception, including one from the bad-value marker or an out-of-range index, yields 0
     * instead of being thrown.
     */
    public int getArraySize() {
        try {
            int arrayIndex = indexVariable.getNumberValue().getIntValue();
            Data[][] strMatrixData = variable.getStringMatrixValue();
            return strMatrixData[arrayIndex].length;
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
