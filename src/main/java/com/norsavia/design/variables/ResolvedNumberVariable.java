/*
 * Adapts a single number variable to the resolved number interface under a separately supplied
 * name, delegating value and status to it.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberVariable;

public class ResolvedNumberVariable implements IResolvedNumberVariable {

    String variableName;
    INumberVariable variable;

    /** Creates a new instance of ResolvedNumberVariable */
    public ResolvedNumberVariable(String variableName, INumberVariable variable) {
        this.variableName = variableName;
        this.variable = variable;
    }

    public Data getNumberValue() throws Exception {
        return variable.getData();
    }

    public double getDoubleValueOrBad() throws Exception {
        // status 2 marks a bad value
        if (variable.getStatus() == 2) {
            // Folds a bad status into the returned double so callers get one number: -99999.0 for
            // status 2, otherwise the stored double.
            return -99999.0;
        }
        return variable.getDoubleValue();
    }

    public void setNumberValue(Data value) throws Exception {
        // Only the double and then the status are copied from the Data; the object itself is not
        // kept.
        variable.setDoubleValue(value.getDoubleValue());
        variable.setStatus(value.getStatus());
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() throws Exception {
        return variable.getStatus();
    }

    public void setStatus(int status) throws Exception {
        variable.setStatus(status);
    }
}
