/*
 * Wraps a fixed number as a number variable whose value and status are read-only unless
 * setAllowUpdate(true) is called first.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;

/* Class to resolve a variable that's an actual constant
 */
public class ResolvedConstant implements IResolvedNumberVariable {
    /**
     * Gates both setters; it is false from construction, so writes throw
     * UnsupportedOperationException until it is enabled.
     */
    boolean allowUpdate;
    Data value;

    public ResolvedConstant(double value) {
        this.value = new Data(value);
        this.allowUpdate = false; /* By default, we do not allow changing a constant value */
    }

    public void setAllowUpdate(boolean allow) {
        this.allowUpdate = allow;
    }

    @Override
    public Data getNumberValue() throws Exception {
        // Returns the held Data instance itself, not a new one.
        return value;
    }

    @Override
    public double getDoubleValueOrBad() {
        return value.isBad() ? -99999 : value.getDoubleValue();
    }

    @Override
    public void setNumberValue(Data val) throws Exception {
        if (allowUpdate) {
            this.value.setData(val);
        } else {
            throw new UnsupportedOperationException("ResolvedConstant: Cannot change a constant value.");
        }
    }

    @Override
    public String getName() {
        // The name is the value as text, so a constant built from 3 is named "3.0" and one built
        // from 2.5 is named "2.5".
        return "" + value.getDoubleValue();
    }

    @Override
    public int getStatus() {
        return value.getStatus();
    }

    @Override
    public void setStatus(int status) throws Exception {
        if (allowUpdate) {
            this.value.setStatus(status);
        } else {
            throw new UnsupportedOperationException("ResolvedConstant: Cannot change a constant status.");
        }
    }

    @Override
    public boolean isValid() {
        // Always true, since there is nothing to resolve.
        return true;
    }
}
