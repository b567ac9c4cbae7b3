package com.norsavia.design;

/**
 * Interface defining interaction between the GApp runtime engine and
 * external environment
 *
 */
public interface GAppThreadController {

	/**
	 * Called before thread begins its processing so that UI trace can be generated
	 * @param thread
	 */
	public void threadCycleStarted(GAppThread thread);
	
	/**
	 * The thread will call this method before each cycle starts to determine if it should quit.
	 * @return Returns true in order tell the thread processing loop to exit, false to continue
	 */
	public boolean shouldThreadExit( GAppThread thread);
	
	/**
	 * Our cycle completed successfully
	 * @param thread
	 */
	public void threadCycleComplete(GAppThread thread);

	/**
	 * Called when a thread has exited.
	 */
	public void threadExited( GAppThread thread );
	
	/**
	 * RuntimeEngine should return true if it wants the thread to record the Design objects it touched (cheap, but not free).
	 */
	public boolean isExecutionPathTrackingEnabled();
	
}
