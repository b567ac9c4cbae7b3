package com.norsavia.design.variables;

/**
 *
 * An resolved variable custom designated for string array variables.
 */
public interface IResolvedStringArrayVariable {
    public String getName();

    public String[] getStringArray() throws Exception;

    public void setStringArray(String[] values) throws Exception;

    /**
     * Status is kept per element, and these two methods declare no checked exception, unlike the
     * scalar variants.
     */
    public int getStatus(int index);

    public void setStatus(int index, int status);

    public boolean isValid();

    public int getArraySize();
}
