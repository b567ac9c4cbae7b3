/*
 * Gives tests a bean with a plain number Num, an unresolvable Remote, and proxies PNum and PStr
 * that point at V.Num and V.Str. Unlike VariablesBean it builds all its variables again on every
 * call of updateDesignVariables, so proxies are new objects and retargeting is lost. When source
 * is set, each rebuild resolves it through the design and stores the result in Num.
 */
package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.ProxyNumberVariable;
import com.norsavia.design.ProxyStringVariable;
import com.norsavia.design.variables.IResolvedNumberVariable;

/**
 * Test bean with proxies: PNum targets V.Num and PStr targets V.Str. Its variables are built anew
 * on every call of updateDesignVariables, and Num then takes the value of the expression in
 * source, when one is set. Remote is listed but cannot be resolved, like a variable of a bean
 * whose service is offline.
 */
public class VariablesProxyBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    /**
     * Public so tests can set the expression directly before a rebuild; null means Num is 0.
     */
    public String source;

    public VariablesProxyBean() {
        updateDesignVariables();
    }

    @Override
    public void updateDesignVariables() {
        double num = 0;
        // source is still null while the constructor runs, so the constructor never resolves
        // through the design.
        if (source != null) {
            try {
                num = getDesign().resolveNumberVariable(source).getDoubleValueOrBad();
            } catch (Exception ex) {
                // Any failure to resolve gives Num -99999 instead of stopping the rebuild.
                num = -99999;
            }
        }
        setDesignVariables(new DesignVariable[] {
            new NumberVariable(this, "Num", "value of source", num),
            new NumberVariable(this, "Remote", "not resolvable", 0),
            new ProxyNumberVariable(this, "PNum", "V.Num", "proxy of V.Num"),
            new ProxyStringVariable(this, "PStr", "V.Str", "proxy of V.Str")
        });
    }

    @Override
    public IResolvedNumberVariable resolveNumberVariable(String variable) throws Exception {
        // Trimmed and compared ignoring case, so " remote " also fails; every other name goes to
        // the default lookup.
        if (variable.trim().equalsIgnoreCase("Remote")) {
            throw new Exception("offline");
        }
        return super.resolveNumberVariable(variable);
    }
}
