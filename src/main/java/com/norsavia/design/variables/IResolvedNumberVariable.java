/*
 * Contract for a number variable handle that reads and writes a Data value and an integer status.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;

/**
 *
 * An resolved variable custom designated for number variables.
 */
public interface IResolvedNumberVariable {

    public String getName();

    public Data getNumberValue() throws Exception;

    public void setNumberValue(Data value) throws Exception;

    public int getStatus() throws Exception;

    public void setStatus(int status) throws Exception;

    public boolean isValid();

    /**
     * Gives -99999 in place of the number whenever the value reports isBad().
     */
    default double getDoubleValueOrBad() throws Exception {
        Data value = getNumberValue();

        return value.isBad() ? -99999 : value.getDoubleValue();
    }
}
