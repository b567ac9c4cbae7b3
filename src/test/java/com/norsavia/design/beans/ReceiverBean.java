/*
 * A trigger target that counts in its Received variable how many triggers reached its "In" input.
 */
package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.TriggerContext;
import com.norsavia.design.TriggerInput;

/**
 * Test receiver: its input "In" calls received, which counts Received up by one.
 */
public class ReceiverBean extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    public ReceiverBean() {
        // The third argument names the method below that the input calls.
        setTriggerInputs(new TriggerInput[] {new TriggerInput("In", this, "received")});
        updateDesignVariables();
    }

    /** Builds Received when the bean has no variables yet: when made, and after a .gappj load. */
    @Override
    public void updateDesignVariables() {
        if (getDesignVariables().length == 0) {
            setDesignVariables(new DesignVariable[] {new NumberVariable(this, "Received", "triggers received", 0.0)});
        }
    }

    public void received(TriggerContext triggerContext) throws Exception {
        NumberVariable received = (NumberVariable) getNumberVariable("Received");
        // Reads the count and writes it back one higher with status 0; starts from 0.0 when the
        // variable is first built.
        received.setDoubleValue(received.getDoubleValue() + 1, 0);
    }
}
