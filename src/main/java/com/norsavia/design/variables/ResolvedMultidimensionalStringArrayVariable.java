/*
 * Selects a one-dimensional string array inside multidimensional JSON data by following a chain of
 * index variables, and copies it into a String array on each read.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IMultiDimensionalDataVariable;

import org.json.JSONArray;

/**
 * A 1-dimensional array from within a multi-dimensional data variable.
 */
public class ResolvedMultidimensionalStringArrayVariable implements IResolvedStringArrayVariable {
    /**
     * One nesting step per index, each read from its index variable at every access.
     */
    IResolvedNumberVariable[] indices;
    IMultiDimensionalDataVariable variable;
    String varName;

    public ResolvedMultidimensionalStringArrayVariable(IMultiDimensionalDataVariable variable, String varName, IResolvedNumberVariable[] indices) {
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
            getStringArray();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public int getArraySize() {
        // Counts by rebuilding the whole array; any failure reports 0, so an unreadable slice and
        // an empty one look the same.
        try {
            return getStringArray().length;
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public String[] getStringArray() throws Exception {
        JSONArray arr = variable.getMultiDimensionalJsonData();

        for (IResolvedNumberVariable index : indices) {
            // With data [["a","b"],["c"]] and one index worth 0, this step leaves ["a","b"].
            arr = arr.getJSONArray(index.getNumberValue().getIntValue());
        }

        String[] retval = new String[arr.length()];
        for (int i = 0; i < retval.length; i++) {
            // Null entries become empty strings, so callers never see null elements.
            if (!arr.isNull(i)) {
                retval[i] =  arr.getString(i);
            } else {
                retval[i] = "";
            }
        }

        return retval;
    }

    @Override
    public void setStringArray(String[] value) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Always 0 for any index; no per-element status is kept.
     */
    @Override
    public int getStatus(int index) {
        return 0;
    }

    @Override
    public void setStatus(int index, int status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
