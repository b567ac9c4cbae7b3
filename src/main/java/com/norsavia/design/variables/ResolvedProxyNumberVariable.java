/*
 * Adapts a proxy number variable to the resolved number interface, forwarding every call to it.
 * Unlike most other resolved wrappers, the name and validity come from the proxy rather than from
 * a stored name and a fixed true, and Data is passed whole to setData.
 */
package com.norsavia.design.variables;

import com.norsavia.common.Data;
import com.norsavia.design.ProxyNumberVariable;

public class ResolvedProxyNumberVariable implements IResolvedNumberVariable {

    ProxyNumberVariable variable;

    /**
     * Creates a new instance of ResolvedProxyNumberVariable
     */
    public ResolvedProxyNumberVariable(ProxyNumberVariable variable) {
        this.variable = variable;
    }

    public String getName() {
        return variable.getName();
    }

    public Data getNumberValue() throws Exception {
        return variable.getData();
    }

    public void setNumberValue(Data value) throws Exception {
        variable.setData(value);
    }

    public int getStatus() throws Exception {
        return variable.getStatus();
    }

    public void setStatus(int status) throws Exception {
        variable.setStatus(status);
    }

    public boolean isValid() {
        return variable.isValid();
    }
}
