/*
 * Holds a plain string as a resolved string variable whose name is its own text. setStringValue
 * replaces that text, so the name changes with it; status always reads 0 and setStatus discards
 * its argument.
 */
package com.norsavia.design.variables;

public class ResolvedStringConstant implements IResolvedStringVariable {

    String constantValue;

    /** Creates a new instance of ResolvedStringConstant */
    public ResolvedStringConstant(String value) {
        this.constantValue = value;
    }

    public String getName() {
        return this.constantValue;
    }

    public String getStringValue() throws Exception {
        return this.constantValue;
    }

    public void setStringValue(String value) throws Exception {
        this.constantValue = value;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus() {
        return 0;
    }

    public void setStatus(int status) {
    }
}
