/*
 * Provides, for tests of variable lookup, one bean variable of each kind with fixed starting
 * values: two numbers and an index, a string, number and string arrays and matrices, and
 * multidimensional data. Tests resolve names such as V.NArr[V.Idx] or V.Second against these
 * values. The number array NArr also has element names, so a name like V.Second reaches NArr by
 * position.
 */
package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.MultiDimensionalDataVariable;
import com.norsavia.design.NumberArrayVariable;
import com.norsavia.design.NumberMatrixVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.StringArrayVariable;
import com.norsavia.design.StringMatrixVariable;
import com.norsavia.design.StringVariable;

import org.json.JSONArray;

/**
 * Test bean holding one design variable of each kind. The variables are built once, in
 * updateDesignVariables when the bean has none: when made, and after a .gappj load (which saves no
 * variables). Otherwise they are kept, so their values survive a .gapp load.
 * NArr has element names First, Second and Third.
 */
public class VariablesBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    public VariablesBean() {
        updateDesignVariables();
    }

    @Override
    public void updateDesignVariables() {
        // Keeps existing variables so their values, and any status set on them, are not reset.
        if (getDesignVariables().length > 0) {
            return;
        }
        MultiDimensionalDataVariable data = new MultiDimensionalDataVariable(this, "MData", "multidimensional data");
        try {
            // Gives MData two rows, so MData[1][0] is 3 and MData[1] is [3, 4].
            data.setMultiDimensionalJsonData(new JSONArray("[[1,2],[3,4]]"));
        } catch (Exception ex) {
            // Turns the checked exception of the JSON step into an unchecked one, since this
            // method declares no exceptions.
            throw new IllegalStateException(ex);
        }
        // Idx starts at 1, so NArr[Idx] is 20, SArr[Idx] is "b" and the element name Second also
        // gives 20.
        setDesignVariables(new DesignVariable[] {
            new NumberVariable(this, "Num", "a number", 3.0),
            new NumberVariable(this, "Other", "another number", 16.0),
            new NumberVariable(this, "Idx", "an index", 1),
            new StringVariable(this, "Str", "a string", "hello"),
            new NumberArrayVariable(this, "NArr", "a number array", new double[] {10, 20, 30}),
            new StringArrayVariable(this, "SArr", "a string array", new String[] {"a", "b", "c"}),
            new NumberMatrixVariable(this, "NMat", "a number matrix", new Double[][] {{1.0, 2.0}, {3.0, 4.0}}),
            new StringMatrixVariable(this, "SMat", "a string matrix", new String[][] {{"w", "x"}, {"y", "z"}}),
            data
        });
    }

    @Override
    public String[] getNumberArrayElementNames(String numberArrayName) {
        // Array name matches ignoring case; the names stand for indices 0 to 2, e.g. Second for 1;
        // any other array has no element names.
        return "NArr".equalsIgnoreCase(numberArrayName) ? new String[] {"First", "Second", "Third"} : null;
    }
}
