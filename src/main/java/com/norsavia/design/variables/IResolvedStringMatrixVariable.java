package com.norsavia.design.variables;

import com.norsavia.common.Data;

/**
 *
 * An resolved variable custom designated for string matrix variables.
 */
public interface IResolvedStringMatrixVariable {
    public String getName();

    /**
     * String matrix cells are carried as Data rather than String.
     */
    public Data[][] getStringMatrix() throws Exception;

    public void setStringMatrix(Data[][] values) throws Exception;

    public boolean isValid();
}
