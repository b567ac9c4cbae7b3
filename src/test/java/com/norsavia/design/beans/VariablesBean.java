package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;

/**
 * Test bean: holds design variables, built in updateDesignVariables as the design expects.
 */
public class VariablesBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    public VariablesBean() {
        updateDesignVariables();
    }

    @Override
    public void updateDesignVariables() {
        setDesignVariables(new DesignVariable[] {
            new NumberVariable(this, "Num", "a number", 3.0),
            new NumberVariable(this, "Other", "another number", 16.0)
        });
    }
}
