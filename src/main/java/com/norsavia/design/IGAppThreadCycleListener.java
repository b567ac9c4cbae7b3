package com.norsavia.design;

/**
 * Provides a threading notification service to GApp Beans. This interface is meant to be used by GApp Bean implementations that do all their work within the threading framework.
 * This interface allows a bean to get notified at the conclusion of a specific threads execution.
 * For <b>many</b> runtime hooks, this functionality will serve as a suitable alternative.
 * The GApp Bean can return the thread names that it want to be notified for in the getListeningThreadNames() and
 * then the Griffin infrastructure will call the threadCycleCompleted() method after the thread's cycle has completed.
 * After a "threadCycleCompleted" function is called, it is possible that the thread will keep executing and call again
 * if the repeat interval occurs during the threadCycleCompleted invocation.
 */
public interface IGAppThreadCycleListener {

	/**
	 * Names of the threads this bean wants completion callbacks for.
	 */
	public String[] getListeningThreadNames();

	/**
	 * The thread may already be running its next cycle when this is called, so state used here can
	 * change at the same time.
	 */
	public void threadCycleCompleted(String threadName) throws Exception;
	
}
