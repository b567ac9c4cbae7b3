/*
 * Adapts a single string variable to the resolved string interface under a separately supplied
 * name. Value and status calls forward to the variable, while the name is the one given at
 * construction and validity is always true.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IStringVariable;

public class ResolvedStringVariable implements IResolvedStringVariable {

    String variableName;
    IStringVariable variable;

    /** Creates a new instance of ResolvedStringVariable */
    public ResolvedStringVariable(String variableName, IStringVariable variable) {
        this.variableName = variableName;
        this.variable = variable;
    }

    public String getStringValue() throws Exception {
        return this.variable.getStringValue();
    }

    public void setStringValue(String value) throws Exception {
        this.variable.setStringValue(value);
    }

    public String getName() {
        return this.variableName;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() {
        return variable.getStatus();
    }

    public void setStatus(int status) {
        variable.setStatus(status);
    }
}
