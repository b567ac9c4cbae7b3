package com.norsavia.design.variables;

import com.norsavia.common.Data;

/**
 *
 * An resolved variable custom designated for matrix variables.
 */
public interface IResolvedNumberMatrixVariable {

    public String getName();

    /**
     * Get and set exchange the whole two-dimensional array of Data in one call.
     */
    public Data[][] getNumberMatrix() throws Exception;

    public void setNumberMatrix(Data[][] value) throws Exception;

    public boolean isValid();
}
