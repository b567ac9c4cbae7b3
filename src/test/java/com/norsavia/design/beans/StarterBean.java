/*
 * A trigger starter that counts in its Count variable each time it is triggered and then passes
 * the trigger on through its one output. Its thread name, start sequence number and run-once flag
 * are plain stored values for the TriggerStarter interface; nothing in the bean reads them. Count
 * is built only when the bean has none, so a loaded count is kept.
 */
package com.norsavia.design.beans;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.TriggerContext;
import com.norsavia.design.TriggerOutput;
import com.norsavia.design.TriggerStarter;

/**
 * Test starter: each trigger counts Count up by one, then fires its output "Out".
 */
public class StarterBean extends AbstractGAppBean implements TriggerStarter {
    private static final long serialVersionUID = 1L;

    /**
     * Stored only for callers through TriggerStarter; null until set.
     */
    private String threadName;
    private int startSequenceNumber;
    private boolean runOnlyOnce;

    public StarterBean() {
        setTriggerOutputs(new TriggerOutput[] {new TriggerOutput("Out")});
        updateDesignVariables();
    }

    /** Builds Count when the bean has no variables yet: when made, and after a .gappj load. */
    @Override
    public void updateDesignVariables() {
        if (getDesignVariables().length == 0) {
            setDesignVariables(new DesignVariable[] {new NumberVariable(this, "Count", "cycles counted", 0.0)});
        }
    }

    @Override
    public void trigger(TriggerContext triggerContext) throws Throwable {
        // Count is raised before the output fires, so anything triggered downstream already sees
        // the new count.
        NumberVariable count = (NumberVariable) getNumberVariable("Count");
        count.setDoubleValue(count.getDoubleValue() + 1, 0);
        // Output 0 is "Out", the only output set in the constructor.
        getTriggerOutputs(0).processTrigger(this, triggerContext);
    }

    @Override
    public String getThreadName() {
        return threadName;
    }

    @Override
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public int getStartSequenceNumber() {
        return startSequenceNumber;
    }

    @Override
    public void setStartSequenceNumber(int startSequenceNumber) {
        this.startSequenceNumber = startSequenceNumber;
    }

    @Override
    public boolean isRunOnlyOnce() {
        return runOnlyOnce;
    }

    /**
     * Not part of TriggerStarter's overrides here; tests use it to set the flag that isRunOnlyOnce
     * returns.
     */
    public void setRunOnlyOnce(boolean runOnlyOnce) {
        this.runOnlyOnce = runOnlyOnce;
    }
}
