/*
 * Extends a component with a thread name, a start sequence number, a run-once flag and a trigger
 * entry point.
 */
package com.norsavia.design;

public interface TriggerStarter extends GAppBean {
	
	public String getThreadName();
	
	public void setThreadName(String threadName);
	
	public int getStartSequenceNumber();
	
	public void setStartSequenceNumber(int startSequenceNumber);
	
	public void trigger(TriggerContext triggerContext) throws Throwable;
	
	public boolean isRunOnlyOnce();
}
