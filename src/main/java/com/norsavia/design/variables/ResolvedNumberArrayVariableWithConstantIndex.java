/*
 * Presents one fixed element of a number array variable as a single number variable. Every read
 * and write passes the stored index to the array, and no range check is made here.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberArrayVariable;

/* Class to implement a resolved variable split into an array variable with a constant index, reduced to
   an IResolvedNumberVariable that treats it as a single number variable.
 */
public class ResolvedNumberArrayVariableWithConstantIndex implements IResolvedNumberVariable {
    String variableName;
    INumberArrayVariable variable;
    int arrayIndex;

    public ResolvedNumberArrayVariableWithConstantIndex(String variableName, INumberArrayVariable variable, int arrayIndex) {
        this.variableName = variableName;
        this.variable = variable;
        this.arrayIndex = arrayIndex;
    }

    @Override
    public Data getNumberValue() throws Exception {
        return variable.getData(arrayIndex);
    }

    @Override
    public double getDoubleValueOrBad() throws Exception {
        // Badness here comes from the element status: a status of 2 maps to -99999, and any other
        // status returns the raw double.
        if (variable.getStatus(arrayIndex) == 2) {
            return -99999;
        } else {
            return variable.getDoubleValue(arrayIndex);    
        }
    }

    @Override
    public void setNumberValue(Data value) throws Exception {
        // The value and its status are written by separate calls, double first, so the incoming
        // Data's status is set on the element.
        variable.setDoubleValue(value.getDoubleValue(), arrayIndex);
        variable.setStatus(value.getStatus(), arrayIndex);
    }

    @Override
    public String getName() {
        return variableName;
    }

    @Override
    public int getStatus() throws Exception {
        return variable.getStatus(arrayIndex);
    }

    @Override
    public void setStatus(int status) throws Exception {
        variable.setStatus(status, arrayIndex);
    }

    @Override
    public boolean isValid() {
        // Always true, whatever the index.
        return true;
    }
}
