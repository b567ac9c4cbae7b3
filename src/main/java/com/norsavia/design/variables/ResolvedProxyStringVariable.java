/*
 * Adapts a proxy string variable to the resolved string interface by forwarding every call,
 * including getName and isValid, to the proxy. Value, status, name and validity all come from the
 * proxy, so this wrapper keeps no state of its own beyond the reference.
 */
package com.norsavia.design.variables;

import com.norsavia.design.ProxyStringVariable;

public class ResolvedProxyStringVariable implements IResolvedStringVariable {

    ProxyStringVariable variable;

    /**
     * Creates a new instance of ResolvedProxyStringVariable
     */
    public ResolvedProxyStringVariable(ProxyStringVariable variable) {
        this.variable = variable;
    }

    public String getName() {
        return variable.getName();
    }

    public String getStringValue() throws Exception {
        return variable.getStringValue();
    }

    public void setStringValue(String value) throws Exception {
        variable.setStringValue(value);
    }

    public boolean isValid() {
        return variable.isValid();
    }

    public int getStatus() {
        return variable.getStatus();
    }

    public void setStatus(int status) {
        variable.setStatus(status);
    }
}
