package com.norsavia.design;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.logging.log4j.Logger;

/**
 * Per-thread state for one trigger cycle. It holds the chain of components now running, the links
 * taken, the stop, exit and jump flags, and optional per-component timing.
 */
public class TriggerContext {

	/**
	 * Whole milliseconds, compared with a strict greater-than after truncation: 5.9 ms truncates
	 * to 5 and is dropped, while 6 ms is recorded.
	 */
	private static final int MIN_BEAN_EXEC_TIME_TO_LOG = 5;
	
	public TriggerContext(GAppThread currentThread, Logger logger) {
		super();
		this.currentThread = currentThread;
		this.logger = logger;
		// With no thread, performance logging starts off; setLogPerfData can still change it
		// later.
		this.logPerfData = currentThread != null && currentThread.isLogPerfData();
	}

	private String starterName = "";
	
	void setStarterName(String starterName) {
		this.starterName = starterName;
	}
	
	public String getStarterName() {
		return starterName;
	}

	private final GAppThread currentThread;
	
	public GAppThread getCurrentThread() {
		return currentThread;
	}

	private final Stack<String> beanCallStack = new Stack<>();
	
	// Per-live-frame nanosecond accounting: each frame accumulates its own execution
	// time; a child's elapsed time inside its parent goes into the child's own frame.
	// Only maintained while performance logging is on.
	private final Stack<long[]> execFrames = new Stack<>();
	/**
	 * System.nanoTime at which the top frame's clock last started; meaningful only while
	 * logPerfData is on.
	 */
	private long segmentStart;
	
	// Per-bean longest own-execution time seen in the cycle, used for
	// dynamic bottleneck reporting.
	private final HashMap<String, Long> beanExecTime = new HashMap<>();
	
	// Cycle bookkeeping for the dynamic performance log
	private long cycleStartTime = -1;
	private long prevPerfLogCycleTime = -1;
	private long prevPerfLogTime = -1;
	
	private void updateBeanExecTime(String beanName, long execTime) {
		Long prevExecTime = beanExecTime.get(beanName);
		if (prevExecTime == null || prevExecTime < execTime)
			beanExecTime.put(beanName, execTime);
	}
	
	/**
	 * Must be paired with popCallBean. TriggerInput pushes before its try and pops in finally, so
	 * the stack stays balanced when a trigger method throws.
	 */
	void pushCallBean(String beanName) throws InvalidDesign {
		synchronized (beanCallStack) {
			if (logPerfData) {
				long now = System.nanoTime();
				if (!execFrames.isEmpty()) // close the parent's segment up to this call
					execFrames.peek()[0] += now - segmentStart;
				execFrames.push(new long[1]);
				segmentStart = now; // the clock now runs for this new frame
			}
			beanCallStack.push(beanName);
		}
	}
	
	void popCallBean() {
		synchronized (beanCallStack) {
			if (beanCallStack.empty()) {
				logger.warn("Trigger call stack underflow while popping component from execution path: {}", getExecutionStack());
			} else {
				// Frames may be fewer than beans if logging was turned on mid-call or newCycle
				// cleared them; such pops just skip timing.
				if (logPerfData && !execFrames.isEmpty()) {
					long now = System.nanoTime();
					long[] frame = execFrames.pop();
					// Example: 3,000,000 ns accrued before a child ran, plus 4,500,000 ns since it
					// returned, gives 7 ms of own time; the child's time is excluded.
					long ownTimeMs = (frame[0] + (now - segmentStart)) / 1000000;
					if (ownTimeMs > MIN_BEAN_EXEC_TIME_TO_LOG) {
						// credit this bean with its own (child-exclusive) execution time
						updateBeanExecTime(beanCallStack.peek(), ownTimeMs);
					}
					segmentStart = now; // the clock resumes for the parent frame (or idle)
				}
				beanCallStack.pop();
			}
		}
	}
	
	/**
	 * Both stacks are cleared together so frames stay aligned with beans.
	 */
	void clearBeanCallStack() {
		synchronized (beanCallStack) {
			beanCallStack.clear();
			execFrames.clear();
		}
	}
	
	private boolean exitThread = false;
	private final Logger logger;

	protected boolean stopCurrentCycle;

	public boolean isExitThread() {
		return exitThread;
	}

	public void setExitThread(boolean exitThread) {
		this.exitThread = exitThread;
	}

	public Logger getLogger() {
		return logger;
	}

	public String getExecutionStack() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(starterName);
		beanCallStack.forEach(beanName -> buffer.append("->").append(beanName));
		return buffer.toString();
	}
	
	public boolean isStopCurrentCycle() {
		return stopCurrentCycle;
	}

	public void setStopCurrentCycle(boolean stopCurrentCycle) {
		this.stopCurrentCycle = stopCurrentCycle;
	}
	
	/**
	 * jumpTo of -1 means no jump; any value of 0 or more halts further propagation, as does a stop
	 * or exit request.
	 */
	public boolean canContinue() {
		return !exitThread && !stopCurrentCycle && jumpTo < 0; 
	}
	
	protected int jumpTo = -1;
	
	public int getJumpTo() {
		return jumpTo;
	}

	public void setJumpTo(int jumpTo) {
		this.jumpTo = jumpTo;
	}

	synchronized void newCycle() {
		newCycle(true);
	}

	/**
	 * Resets per-cycle state only; the exit flag stays set, and the bean call stack is left as is
	 * and is cleared by clearBeanCallStack.
	 */
	synchronized void newCycle(boolean trackExecutionPath) {
		this.trackExecutionPath = trackExecutionPath;
		executionPath.clear();
		beanExecTime.clear();
		execFrames.clear();
		cycleStartTime = System.currentTimeMillis();
		jumpTo = -1;
		stopCurrentCycle = false;
	}
	
	private final HashSet<String> executionPath = new HashSet<>();
	private boolean trackExecutionPath = true;
	private boolean logPerfData;
	
	public boolean isTrackExecutionPath() {
		return trackExecutionPath;
	}

	/**
	 * Returns a copy, so later cycles don't alter it. Null means tracking was off, not that no
	 * link fired.
	 */
	synchronized HashSet<String> getLastExecutionPath() {
		if (!trackExecutionPath)
			return null;
		
		return new HashSet<>(executionPath);
	}
	
	synchronized void updateExecutionPath(String linkInfoString) {
		if (trackExecutionPath)
			executionPath.add(linkInfoString);
	}

	/**
	 * Cycle time is wall-clock milliseconds since newCycle.
	 */
	synchronized void cycleComplete() {
		if (logPerfData)
			logExecutionTimes(System.currentTimeMillis() - cycleStartTime);
	}
	
	// Emits the dynamic performance log for the cycle that just completed, but only when it
	// adds signal: the very first cycle, a cycle that has slowed by more than 10%, or a
	// periodic baseline every ~10 minutes (long-term drift). A cycle matching the previous
	// log carries no new information and is skipped.
	private void logExecutionTimes(long cycleTime) {
		String reason;
		// -1 means nothing logged yet. Slowdown example: last logged 200 ms logs only above 220
		// ms, so 220 ms itself is skipped.
		if (prevPerfLogCycleTime < 0)
			reason = "first cycle after application start or refresh";
		else if (cycleTime > prevPerfLogCycleTime + prevPerfLogCycleTime * 0.10)
			reason = "cycle more than 10% slower than the last logged cycle of " + prevPerfLogCycleTime + " ms";
		else if (System.currentTimeMillis() - prevPerfLogTime > 10 * 60 * 1000)
			reason = "periodic baseline, 10 minutes since the last log";
		else
			return;
		
		// bottleneck components, slowest first
		List<Map.Entry<String, Long>> slowest = new ArrayList<>(beanExecTime.entrySet());
		slowest.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));

		logger.info("==================== PERFORMANCE LOG ====================");
		logger.info("Thread Name: {}", currentThread == null ? null : currentThread.getName());
		logger.info("Reason: {}", reason);
		logger.info("Cycle time: {} ms", cycleTime);
		logger.info("=========================================================");
		if (slowest.isEmpty())
			logger.info("No component spent more than {} ms running on its own.", MIN_BEAN_EXEC_TIME_TO_LOG);
		else {
			for (Map.Entry<String, Long> entry : slowest)
				logger.info("{} : {} ms", entry.getKey(), entry.getValue());
		}
		logger.info("=========================================================");

		// The baseline moves only when a log is written, so small per-cycle slowdowns still
		// trigger a log once they add up to more than 10%.
		prevPerfLogCycleTime = cycleTime;
		prevPerfLogTime = System.currentTimeMillis();
	}

	public boolean isLogPerfData() {
		return logPerfData;
	}

	public void setLogPerfData(boolean logPerfData) {
		this.logPerfData = logPerfData;
	}
}
