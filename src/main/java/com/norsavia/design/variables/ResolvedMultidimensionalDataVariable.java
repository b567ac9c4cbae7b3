/*
 * Exposes a whole multidimensional variable as a JSON array under a given name, passing reads and
 * writes straight to the underlying variable.
 */
package com.norsavia.design.variables;

import com.norsavia.design.IMultiDimensionalDataVariable;

import org.json.JSONArray;

/* The multidimensional data item */
public class ResolvedMultidimensionalDataVariable implements IResolvedMultidimensionalDataVariable {
    IMultiDimensionalDataVariable variable;
    String varName;

    public ResolvedMultidimensionalDataVariable(String varName, IMultiDimensionalDataVariable variable) {
        this.varName = varName;
        this.variable = variable;
    }

    @Override
    public String getName() {
        return varName;
    }

    @Override
    public boolean isValid() {
        // Valid means the JSON data can be read right now; any exception from the read gives
        // false, and the answer is recomputed on every call.
        try {
            getJSONData();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public JSONArray getJSONData() throws Exception {
        return variable.getMultiDimensionalJsonData();
    }

    @Override
    public void setJSONData(JSONArray value) throws Exception {
        variable.setMultiDimensionalJsonData(value);
    }
}
