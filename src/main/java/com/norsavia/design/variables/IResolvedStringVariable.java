package com.norsavia.design.variables;

/**
 *
 * An resolved variable custom designated for string variables.
 */
public interface IResolvedStringVariable {
    public String getName();

    public String getStringValue() throws Exception;

    public void setStringValue(String value) throws Exception;

    /**
     * May throw. The multidimensional implementation reports 0 when the value is readable and 2
     * when it is not.
     */
    public int getStatus() throws Exception;

    public void setStatus(int status) throws Exception;

    public boolean isValid();
}
