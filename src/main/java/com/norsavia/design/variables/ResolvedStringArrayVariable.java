/*
 * Wraps a string array variable under a given name so the whole array can be read and written at
 * once, while status is kept per element and addressed by index. Every call is forwarded to the
 * array, and validity is always true.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IStringArrayVariable;

public class ResolvedStringArrayVariable implements IResolvedStringArrayVariable {

    String name;
    IStringArrayVariable array;

    /** Creates a new instance of ResolvedStringArrayVariable */
    public ResolvedStringArrayVariable(String name, IStringArrayVariable variable) {
        this.name = name;
        this.array = variable;
    }

    public String[] getStringArray() throws Exception {
        return array.getStringValue();
    }

    public void setStringArray(String[] value) throws Exception {
        array.setStringValue(value);
    }

    public String getName() {
        return this.name;
    }

    public boolean isValid() {
        return true;
    }

    public int getStatus(int index) {
        return this.array.getStatus(index);
    }

    /**
     * Argument order is (index, status) both here and in the underlying call.
     */
    public void setStatus(int index, int status) {
        this.array.setStatus(index, status);
    }

    public int getArraySize() {
        return this.array.getArraySize();
    }
}
