/*
 * Stands in for an external call: each named result with its value type becomes a ReturnResult,
 * and the bean's design variables are the variables those results hold. When the call returns,
 * callReturned hands the returned values to every result, which writes them into its variable.
 */
package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.extcall.ReturnResult;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.ReturnParamInfo;
import com.norsavia.extcall.ReturnParameterValues;

/**
 * Test bean standing for an external call: its variables are the variables of its results Flag
 * (boolean), Counts (long array), Names (string array), Grid (number matrix) and Note (string).
 */
public class ExtCallTestBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    /**
     * Kept in the same order as the design variables, index for index; rebuilt together with them.
     */
    private ReturnResult[] results;

    public ExtCallTestBean() {
        updateDesignVariables();
    }

    @Override
    public void updateDesignVariables() {
        // Names and types are paired by index, so Flag gets BOOLEAN, Counts LONG_ARRAY and so on.
        String[] names = {"Flag", "Counts", "Names", "Grid", "Note"};
        ExtValueType[] types = {ExtValueType.BOOLEAN, ExtValueType.LONG_ARRAY, ExtValueType.STRING_ARRAY,
            ExtValueType.DOUBLE_MATRIX, ExtValueType.STRING};
        results = new ReturnResult[names.length];
        DesignVariable[] variables = new DesignVariable[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = new ReturnResult(this, new ReturnParamInfo(names[i], types[i], names[i]));
            // The variable comes from the result, so a value written through the result shows in
            // the variable the design sees.
            variables[i] = results[i].getResultVariable();
        }
        setDesignVariables(variables);
    }

    /** Writes the values the call returned into the result variables. */
    public void callReturned(ReturnParameterValues values) throws Exception {
        // Each result takes from values only what belongs to it.
        for (ReturnResult result : results) {
            result.updateResultValue(values);
        }
    }
}
