package com.norsavia.design.variables;

import com.norsavia.common.Data;

/**
 *
 * An resolved variable custom designated for number array variables.
 */
public interface IResolvedNumberArrayVariable {

    public String getName();

    public Data[] getNumberArray() throws Exception;

    public void setNumberArray(Data[] value) throws Exception;

    /**
     * The multidimensional implementation reports 0 when the array cannot be read.
     */
    public int getArraySize();

    public boolean isValid();
}
