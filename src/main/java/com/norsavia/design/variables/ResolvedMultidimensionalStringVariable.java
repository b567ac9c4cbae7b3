/*
 * Reads one string from multidimensional JSON data: all indices but the last descend nesting
 * levels and the last picks the element. Status and validity both come from trying that read.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IMultiDimensionalDataVariable;

import org.json.JSONArray;

/* The multidimensional data item */
public class ResolvedMultidimensionalStringVariable implements IResolvedStringVariable {
    IResolvedNumberVariable[] indices;
    IMultiDimensionalDataVariable variable;
    String varName;

    public ResolvedMultidimensionalStringVariable(IMultiDimensionalDataVariable variable, String varName, IResolvedNumberVariable[] indices) {
        this.variable = variable;
        this.varName = varName;
        this.indices = indices;
    }

    @Override
    public String getName() {
        return varName;
    }

    @Override
    public int getStatus() throws Exception {
        try {
            getStringValue();
            return 0;
        } catch (Exception ex) {
            return 2;
        }
    }

    @Override
    public void setStatus(int status) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isValid() {
        try {
            getStringValue();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public String getStringValue() throws Exception {
        JSONArray arr = variable.getMultiDimensionalJsonData();

        // Indices are read at each call; for example, values 1 and 0 on [["x"],["y","z"]] step
        // into ["y","z"] and return "y".
        for (int i = 0; i < indices.length - 1; i++) {
            arr = arr.getJSONArray(indices[i].getNumberValue().getIntValue());
        }

        // A null element, or an index past the end (isNull is true there too), yields an empty
        // string rather than an error.
        if (!arr.isNull(indices[indices.length - 1].getNumberValue().getIntValue())) {
            return arr.getString(indices[indices.length - 1].getNumberValue().getIntValue());
        } else {
            return "";
        }
    }

    @Override
    public void setStringValue(String value) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
