/*
 * Wraps a number matrix under a given name so the whole Data[][] grid can be read and written as
 * one resolved variable; both accessors hand the grid straight to or from the matrix, and validity
 * is always reported as true.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberMatrixVariable;

public class ResolvedNumberMatrixVariable implements IResolvedNumberMatrixVariable {

    String name;
    INumberMatrixVariable matrix;

    /** Creates a new instance of ResolvedNumberMatrixVariable */
    public ResolvedNumberMatrixVariable(String name, INumberMatrixVariable variable) {
        this.name = name;
        this.matrix = variable;
    }

    public Data[][] getNumberMatrix() throws Exception {
        return matrix.getData();
    }

    public void setNumberMatrix(Data[][] value) throws Exception {
        matrix.setData(value);
    }

    public String getName() {
        return this.name;
    }

    public boolean isValid() {
        return true;
    }
}
