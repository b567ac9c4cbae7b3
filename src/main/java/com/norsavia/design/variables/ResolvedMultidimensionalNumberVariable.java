/*
 * Reads a single number from multidimensional JSON data: every index but the last descends one
 * nesting level, and the last picks the element. Writes are not supported, and the status is
 * derived from the read.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.IMultiDimensionalDataVariable;
import com.norsavia.utils.DoubleMath;

import org.json.JSONArray;

/* The multidimensional data item */
public class ResolvedMultidimensionalNumberVariable implements IResolvedNumberVariable {
    IResolvedNumberVariable[] indices;
    IMultiDimensionalDataVariable variable;
    String varName;

    public ResolvedMultidimensionalNumberVariable(IMultiDimensionalDataVariable variable, String varName, IResolvedNumberVariable[] indices) {
        this.variable = variable;
        this.varName = varName;
        this.indices = indices;
    }

    @Override
    public String getName() {
        return varName;
    }

    @Override
    public Data getNumberValue() throws Exception {
        JSONArray arr = variable.getMultiDimensionalJsonData();

        // With data [[5,6,7]] and indices worth 0 and 2, the loop steps into [5,6,7] and the
        // element at 2 gives 7.0.
        for (int i = 0; i < indices.length - 1; i++) {
            arr = arr.getJSONArray(indices[i].getNumberValue().getIntValue());
        }

        // isNull is also true for an index past the end, so a missing element returns a
        // no-argument Data instead of throwing.
        if (!arr.isNull(indices[indices.length - 1].getNumberValue().getIntValue())) {
            return new Data(arr.getDouble(indices[indices.length - 1].getNumberValue().getIntValue()));
        } else {
            return new Data();
        }
    }

    @Override
    public void setNumberValue(Data value) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getStatus() throws Exception {
        try {
            Data value = getNumberValue();

            // Status is 2 when DoubleMath.IsBad accepts the value or the read throws, and 0
            // otherwise.
            return DoubleMath.IsBad(value.getDoubleValue()) ? 2 : 0;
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
            getNumberValue();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }
}
