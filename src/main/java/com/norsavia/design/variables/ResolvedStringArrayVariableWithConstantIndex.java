/*
 * Presents one element of a string array as a single string variable, with the element index fixed
 * when the object is built. Value and status calls forward that index to the array without a range
 * check, so an out-of-range index is left for the array to handle. Note that setStatus passes
 * (index, status) while setStringValue passes (value, index).
 */
package com.norsavia.design.variables;

import com.norsavia.design.IStringArrayVariable;

public class ResolvedStringArrayVariableWithConstantIndex implements IResolvedStringVariable {

    String variableName;
    IStringArrayVariable variable;
    int arrayIndex;

    /** Creates a new instance of ResolvedStringArrayVariableWithConstantIndex */
    public ResolvedStringArrayVariableWithConstantIndex(String variableName, IStringArrayVariable variable, int arrayIndex) {
        this.variableName = variableName;
        this.variable = variable;
        this.arrayIndex = arrayIndex;
    }

    public String getStringValue() throws Exception {
        return variable.getStringValue(arrayIndex);
    }

    public void setStringValue(String value) throws Exception {
        variable.setStringValue(value, arrayIndex);
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() {
        return variable.getStatus(arrayIndex);
    }

    public void setStatus(int status) {
        variable.setStatus(arrayIndex, status);
    }
}
