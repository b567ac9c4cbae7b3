/*
 * A starter bean that the engine triggers on the cycles of its thread. Each trigger adds one to
 * its number variable Count and then passes the same trigger context on through its only output.
 * Whatever is linked to Out therefore runs after Count has already changed. The constructor builds
 * the output and the variable. The thread name and start sequence number are plain fields that the
 * engine sets and reads.
 */
package com.norsavia.example;

import com.norsavia.design.AbstractGAppBean;
import com.norsavia.design.DesignVariable;
import com.norsavia.design.NumberVariable;
import com.norsavia.design.TriggerContext;
import com.norsavia.design.TriggerOutput;
import com.norsavia.design.TriggerStarter;

/**
 * The example's starter: on each cycle of its thread it counts Count up by one and fires its
 * output "Out".
 */
public class CounterBean extends AbstractGAppBean implements TriggerStarter {
	private static final long serialVersionUID = 1L;

	private String threadName;
	private int startSequenceNumber;

	public CounterBean() {
		setTriggerOutputs(new TriggerOutput[] {new TriggerOutput("Out")});
		updateDesignVariables();
	}

	/** Builds Count when the bean has none: when made, and when a .gappj (which saves no variables) is loaded. */
	@Override
	public void updateDesignVariables() {
		if (getDesignVariables().length == 0) {
			setDesignVariables(new DesignVariable[] {new NumberVariable(this, "Count", "cycles counted", 0.0)});
		}
	}

	@Override
	public void trigger(TriggerContext triggerContext) throws Throwable {
		// The name must match the one built in updateDesignVariables, and the cast relies on Count
		// having been built as a NumberVariable.
		NumberVariable count = (NumberVariable) getNumberVariable("Count");
		// Count goes 0, 1, 2 and so on, so after the third trigger a reader of Counter.Count sees
		// 3.
		count.setDoubleValue(count.getDoubleValue() + 1, 0);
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
		return false;
	}
}
