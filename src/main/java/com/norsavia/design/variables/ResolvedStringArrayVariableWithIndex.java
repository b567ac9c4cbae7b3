/*
 * Presents one element of a string array as a single string variable, with the element chosen at
 * call time by a resolved number index variable. Value reads and writes throw on the bad-value
 * marker -99999 or on an index outside 0 to size minus 1. The status methods never throw:
 * getStatus reports 2 and setStatus logs the error instead.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IStringArrayVariable;
import com.norsavia.utils.GriffinLogger;

public class ResolvedStringArrayVariableWithIndex implements IResolvedStringVariable {

    String variableName;
    IStringArrayVariable variable;
    IResolvedNumberVariable indexVariable;

    /** Creates a new instance of ResolvedStringArrayVariableWithIndex */
    public ResolvedStringArrayVariableWithIndex(String variableName, IStringArrayVariable variable, IResolvedNumberVariable indexVar) {
        this.variableName = variableName;
        this.variable = variable;
        this.indexVariable = indexVar;
    }

    public String getStringValue() throws Exception {
        // The index is re-read on every call, so the addressed element follows the index variable.
        int arrayIndex = indexVariable.getNumberValue().getIntValue();
        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }

        // Example: for an array of size 4, index 4 fails with "Invalid Array index 4 for an array
        // of size 4".
        if (arrayIndex >= 0 && arrayIndex < variable.getArraySize()) {
            return variable.getStringValue(arrayIndex);
        } else {
            throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());
        }
    }

    public void setStringValue(String value) throws Exception {
        int arrayIndex = indexVariable.getNumberValue().getIntValue();

        if (arrayIndex == -99999) {
            throw new Exception("Array index variable " + indexVariable.getName() + " has BAD value");
        }

        if ((arrayIndex >= 0) && (arrayIndex < variable.getArraySize())) {
            variable.setStringValue(value, arrayIndex);
        } else {
            throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());
        }
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() {
        try {
            // No explicit -99999 check is needed here, since that value is negative and fails the
            // range test, returning 2; exceptions from reading the index also yield 2.
            int arrayIndex = indexVariable.getNumberValue().getIntValue();

            if (arrayIndex >= 0 && arrayIndex < variable.getArraySize()) {
                return variable.getStatus(arrayIndex);
            } else {
                // out-of-range index reports bad status
                return 2;
            }
        } catch (Exception ex) {
            return 2;
        }
    }

    public void setStatus(int status) {
        try {
            int arrayIndex = indexVariable.getNumberValue().getIntValue();

            if (arrayIndex >= 0 && arrayIndex < variable.getArraySize()) {
                variable.setStatus(arrayIndex, status);
            } else {
                // Thrown only to reach the catch below, which logs it; callers of setStatus never
                // see the failure.
                throw new Exception("Invalid Array index " + arrayIndex + " for an array of size " + variable.getArraySize());
            }
        } catch (Exception ex) {
            GriffinLogger.error("Error setting status: ", ex);
        }
    }
}
