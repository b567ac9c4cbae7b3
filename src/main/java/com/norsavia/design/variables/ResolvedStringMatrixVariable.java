/*
 * Wraps a string matrix under a given name so the whole grid, held as Data[][], can be read and
 * written in one call; both accessors pass straight through to the matrix, and validity is always
 * true.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.IStringMatrixVariable;

public class ResolvedStringMatrixVariable implements IResolvedStringMatrixVariable {

    String name;
    IStringMatrixVariable matrix;

    /** Creates a new instance of ResolvedStringMatrixVariable */
    public ResolvedStringMatrixVariable(String name, IStringMatrixVariable variable) {
        this.name = name;
        this.matrix = variable;
    }

    public Data[][] getStringMatrix() throws Exception {
        return matrix.getStringMatrixValue();
    }

    public void setStringMatrix(Data[][] value) throws Exception {
        matrix.setStringMatrixValue(value);
    }

    public String getName() {
        return this.name;
    }

    public boolean isValid() {
        return true;
    }

}
