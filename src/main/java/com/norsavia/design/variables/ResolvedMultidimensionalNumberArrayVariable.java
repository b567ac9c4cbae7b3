/*
 * Selects a one-dimensional number array inside multidimensional JSON data by following a chain of
 * index variables, and converts it to Data values on each read.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.IMultiDimensionalDataVariable;

import org.json.JSONArray;

/**
 * A 1-dimensional array from within a multi-dimensional data variable
 */
public class ResolvedMultidimensionalNumberArrayVariable implements IResolvedNumberArrayVariable {
    /**
     * Each index is one nesting step, read afresh on every access.
     */
    IResolvedNumberVariable[] indices;
    IMultiDimensionalDataVariable variable;
    String varName;

    public ResolvedMultidimensionalNumberArrayVariable(IMultiDimensionalDataVariable variable, String varName, IResolvedNumberVariable[] indices) {
        this.variable = variable;
        this.varName = varName;
        this.indices = indices;
    }

    @Override
    public String getName() {
        return varName;
    }

    @Override
    public boolean isValid() {
        try {
            getNumberArray();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public Data[] getNumberArray() throws Exception {
        JSONArray arr = variable.getMultiDimensionalJsonData();

        for (IResolvedNumberVariable index : indices) {
            // For data [[1,2],[3,null]] and one index worth 1, this step leaves [3,null].
            arr = arr.getJSONArray(index.getNumberValue().getIntValue());
        }

        Data[] retval = new Data[arr.length()];
        for (int i = 0; i < retval.length; i++) {
            // Null entries become a Data built with no argument; all others go through getDouble,
            // which throws for entries that cannot be read as a number.
            if (!arr.isNull(i)) {
                retval[i] = new Data(arr.getDouble(i));
            } else {
                retval[i] = new Data();
            }
        }

        return retval;
    }

    @Override
    public void setNumberArray(Data[] value) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public int getArraySize() {
        // Rebuilds the array to count it; a failed read gives 0.
        try {
            return getNumberArray().length;
        } catch (Exception ex) {
            return 0;
        }
    }
}
