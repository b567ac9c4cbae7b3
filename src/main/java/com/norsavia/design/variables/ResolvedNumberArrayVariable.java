/*
 * Binds a name to a number array variable and passes reads, writes and size queries straight
 * through to it.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.INumberArrayVariable;

/* Class to implement a resolved variable */
public class ResolvedNumberArrayVariable implements IResolvedNumberArrayVariable {
    /**
     * Returned by getName as given; it is not taken from the array.
     */
    String name;
    INumberArrayVariable array;

    public ResolvedNumberArrayVariable(String name, INumberArrayVariable var) {
        this.name = name;
        this.array = var;
    }

    @Override
    public Data[] getNumberArray() throws Exception {
        return array.getData();
    }

    @Override
    public void setNumberArray(Data[] value) throws Exception {
        array.setData(value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getArraySize() {
        return this.array.getArraySize();
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
