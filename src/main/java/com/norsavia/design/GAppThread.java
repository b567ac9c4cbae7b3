package com.norsavia.design;

import com.norsavia.utils.GriffinLogger;
import com.norsavia.utils.InvalidArgumentException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.Logger;

/**
 * One named top-level engine thread. startThread runs run() on a new Thread. All runtime fields
 * are transient, so a deserialized instance has no queue, context or starters until it is started.
 */
public class GAppThread implements Runnable, Serializable, Cloneable {

	/**
	 * This class represents a top level thread in the Griffin engine.  
	 * To each top level named thread, the design assigns one or more triggers (callback methods
	 * attached to specific EasyBus tags and application beans that are invoked when the underlying callback occurs.
	 * The thread will call the "trigger" methods associated with each thread.
	 * In this way, the design is not really invoked as a linear script, but a set of hopefully logically linked conditional "if/then" style operations.
	 * 
	 */
	private static final long serialVersionUID = 1L;

	public static final String THREAD_EXIT_EVENT_NAME = "__EXIT_THREAD__";
	
	public enum ThreadExecutionType {
		PERIODIC_CYCLE,
		TIME_TRIGGERED,
		EVENT_TRIGGERED		
	};
		
	/**
	 * This thread name as understood by the GApp Beans.  Since the GApp Beans can trigger execution of various threads, each
	 * GApp Bean needs to know the valid thread names that can be triggered.
	 */
	private String name = "";

	/**
	 * Default period of 30000 ms, i.e. one cycle every 30 seconds.
	 */
	private long repeatInterval = 30000;
		
	TimeBasedTrigger timeTrigger = new TimeBasedTrigger();

	private boolean logPerfData = false;
	
	//Bean is copied but we aren't necessarily going to carry running state on a bean either
	//So we need to set running state to false when object read from disk
	public transient boolean isRunning = false;

	public GAppThread() {
		isRunning = false;
		uniqueID = UUID.randomUUID();
		executionType = ThreadExecutionType.PERIODIC_CYCLE;
	}

	public GAppThread(String name, long interval) {
		this.name = name;
		this.repeatInterval = interval;
		executionType = ThreadExecutionType.PERIODIC_CYCLE;
		uniqueID = UUID.randomUUID();
	}
		
	/**
	 * Always clears isRunning. When a deserialized object has no timeTrigger, this rebuilds
	 * executionType and timeTrigger from the deprecated fields: timeBasedExecution chooses
	 * TIME_TRIGGERED or PERIODIC_CYCLE.
	 */
	private Object readResolve() {
		isRunning = false;
		
		if(timeTrigger == null) {
			if(this.timeBasedExecution) {
				executionType = ThreadExecutionType.TIME_TRIGGERED;
			} else {
				executionType = ThreadExecutionType.PERIODIC_CYCLE;
			}
			
			// A null timeTriggerType falls back to MINUTE.
			TimeBasedTrigger.TimeTriggerType oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.MINUTE;
	
			if(timeTriggerType != null) {
				switch(timeTriggerType) {				
				case MINUTE:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.MINUTE;
					break;
				case HOUR:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.HOUR;
					break;
				case DAY:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.DAY;
					break;
				case DAY_OF_WEEK:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.DAY_OF_WEEK;
					break;
				case MONTH:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.MONTH;
					break;
				case YEAR:
					oldTimeTriggerType = TimeBasedTrigger.TimeTriggerType.YEAR;
					break;										
				};
			}
			
			timeTrigger = new TimeBasedTrigger (
					oldTimeTriggerType,
					triggerAtSecond,
					triggerAtMinute,
					triggerAtHour,
					triggerAtDayOfWeek,
					triggerAtDayOfMonth,
					triggerAtMonthOfYear);
		}
		
		return this;
	}

	
	
	private ThreadExecutionType executionType = ThreadExecutionType.PERIODIC_CYCLE;

	/**
	 * @return the threadExecutionType
	 */
	public ThreadExecutionType getExecutionType( ) {
		return executionType;
	}

	/**
	 * @param threadExecutionType the threadExecutionType to set
	 */
	public void setExecutionType(ThreadExecutionType threadExecutionType) {
		this.executionType = threadExecutionType;
	}

	/**
	 * @return the timeTrigger
	 */
	public TimeBasedTrigger getTimeTrigger() {
		return timeTrigger;
	}

	/**
	 * @param timeTrigger the timeTrigger to set
	 */
	public void setTimeTrigger(TimeBasedTrigger timeTrigger) {
		this.timeTrigger = timeTrigger;
	}

	protected UUID uniqueID;
	
	/**
	 * @return the uniqueID
	 */
	public UUID getUniqueID() {
		return uniqueID;
	}

	/**
	 * @param uniqueID the uniqueID to set
	 */
	public void setUniqueID(UUID uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void setName(String _name) {
		this.name = _name;
	}
	
	public String getName() { 
		return this.name;
	}

	public String getDisplayString() {
	   String logSuffix = this.logPerfData ? " (performance log on)" : "";

	   switch(this.executionType) {
	   
	   case EVENT_TRIGGERED:
		   return getName() + " - Triggered by external event" + logSuffix;
	   case PERIODIC_CYCLE:
	      // Whole seconds are shown as seconds, anything else as ms. For example, 30000 shows "30
	      // secs", while 1500 gives 1 * 1000 != 1500 and shows "1500 ms".
	      long repeatInSecs = repeatInterval/1000L;
	      if(repeatInterval == repeatInSecs * 1000L) {
	    	  return getName() + " - Cycle Every " + repeatInSecs + " secs" + logSuffix;
	      } else {
	    	  return getName() + " - Cycle Every " + repeatInterval + " ms" + logSuffix;	    	  
	      }
	   case TIME_TRIGGERED:
		   return getName() + " - " + timeTrigger.infoString() + logSuffix;
	   default:
		   return "Invalid thread configuration";	
	   }
	}
	
    private transient TriggerStarter[] starters;
	
    /**
     * Milliseconds between cycle starts for a periodic thread (the time the cycle took is subtracted from the wait)
     * @return
     */
	public long getRepeatInterval() {
		return repeatInterval;
	}
	
	public void setRepeatInterval(long msecs) {
		this.repeatInterval = msecs;
	}

	public boolean isLogPerfData() {
		return logPerfData;
	}

	public void setLogPerfData(boolean logPerfData) {
		this.logPerfData = logPerfData;
	}

	private transient GAppThreadController controller = null;
		
	/**
	 * Starters are looked up once by this thread's name. Triggers added to the design afterwards
	 * are only seen after the thread is started again.
	 */
	public void startThread(Design design, GAppThreadController threadController, Logger logger) {	
		isRunning = true;
		starters = design.getTriggerStarters(this.name);
		this.controller = threadController;
		this.logger = logger;
		context = new TriggerContext(this, logger);
		// Capacity 20 bounds the backlog of unprocessed events.
		eventQueue = new LinkedBlockingQueue<String>(20);
		runtimeThread = new Thread(this);
		runtimeThread.start();		
	}
	
    transient private HashSet<String> lastExecutionPath = null;
    
    public HashSet<String> getLastExecutionPath() {
    	return this.lastExecutionPath;
    }
	
	/**
	 * context is created by startThread, so the exit flag set here ends the thread at its next
	 * check, whatever its execution type.
	 */
	public void interrupt() {
		if(context != null) {
		  context.setExitThread(true);
		}
		
		if(runtimeThread != null) {
			runtimeThread.interrupt();
		}
	}
	
	/**
	 * Sends an event to a Runtime event triggered thread
	 * Not applicable for other types of Runtime threads.
	 * 
	 * eventName names the software event that triggered this notification; it is queued and
	 * starts a new cycle of the thread. The name THREAD_EXIT_EVENT_NAME makes the thread exit.
	 * @throws InvalidArgumentException 
	 */
	public void newEvent(String eventName) throws InvalidArgumentException {
		// Only event-triggered threads accept events; any other type throws.
		if(executionType != ThreadExecutionType.EVENT_TRIGGERED) {
			throw new InvalidArgumentException("Event sent to a Non-Event Griffin application thread.");
		}
		
		// The queue exists only once startThread has created it, so events sent earlier are silently
		// dropped. offer never blocks: once 20 events are pending, further ones are logged and
		// dropped.
		if(eventQueue != null) {
			if(!eventQueue.offer(eventName)) {
				GriffinLogger.error("Skipping notification on Event thread " + this.name + ". Event queue full.");
			}
		}
	}
		
	private transient Thread runtimeThread;
	private transient Logger logger;
	transient TriggerContext context = null;
	private transient LinkedBlockingQueue<String> eventQueue;

	@Override
	public void run() {
		try {
		  while(!context.isExitThread()) {			
			  if(this.executionType == ThreadExecutionType.TIME_TRIGGERED) {
					Date targetIterationTime = timeTrigger.getNextTimeToExecute();
					
					// Polls once per second, so a timed cycle starts up to about a second after
					// its target time. interrupt() or the controller also ends this wait.
					while(!context.isExitThread() && (controller == null || !controller.shouldThreadExit( this ))) {
					    Date currTime = new Date();
					    
					    if(currTime.getTime() >= targetIterationTime.getTime()) {
					    	break;
					    }
					    
					    try {
					    	Thread.sleep(1000);
					    } catch(InterruptedException e) {
					    	//Interrupted while sleeping				    	
					    }
					}
			    } else if(this.executionType == ThreadExecutionType.EVENT_TRIGGERED) {
			    	// Blocks until an event arrives. An interrupt here throws InterruptedException
			    	// to the outer catch, which ends the thread.
			    	String evtName = eventQueue.take();
			    	
			    	//If the event name is the exit notification, exit
			    	if(evtName.equals(THREAD_EXIT_EVENT_NAME)) {
			    		break;
			    	}
			    }
			  
			  	// Checked before every cycle for all execution types, after any timed wait or
			  	// event has ended.
			  	if(context.isExitThread() || controller != null && controller.shouldThreadExit( this )) {
			  		break;
			  	}	

			  	if(controller != null) {
				    try {
					  controller.threadCycleStarted( this );
				    } catch(Exception ex) {
				      logger.fatal("Error processing cycle start call", ex);
				    }
			    }
			  
			    Date cycleStartTime = new Date();
			    // Path tracking is on when there is no controller to turn it off.
			    context.newCycle(controller == null || controller.isExecutionPathTrackingEnabled());
			  
			    int currentStarter = 0;
			    
		    while(currentStarter < starters.length) {
		    	try {
			      //Need to clear the call stack on the bean before triggers called that call into other GApp Bean							  
		      context.clearBeanCallStack();
			    context.setStarterName(starters[currentStarter].getName());
			    starters[currentStarter].trigger(context);			    
		    	} catch(Throwable ex) {
		    		String msg = "Thread " + this.name + " encountered error: " + System.lineSeparator() + " Execution path: "  + context.getExecutionStack();
		    		Throwable loggerEx = ex;
		    		while(InvocationTargetException.class.isInstance(loggerEx)) {
		    			loggerEx = loggerEx.getCause();
		    		}
		    		
	    			logger.fatal(msg, loggerEx );
		    	}
			    
			    if(context.isExitThread()) {
			    	break;
		    }
			    
			    // The flag is reset so that the next cycle is not stopped immediately.
			    if(context.isStopCurrentCycle()) {
			    	//Reset the stop flag
			    	context.setStopCurrentCycle(false);
			    	break;
			    }
			    
			    // A jump target of -1 means no jump. It is reset after use so the same jump is not
			    // repeated on the next starter.
			    if(context.getJumpTo() >= 0) {
			    	//Check to see if we need to jump to a specific trigger
			    	//Because we allow JumpToSequence at a non-existent sequence, need to figure out what the next one is
			    	currentStarter = getStarterIndex(context.getJumpTo());
			    	context.setJumpTo(-1);
			    } else {
			    	currentStarter++;
			    }  
			   } 
			 
		    // Run-once starters fire in the thread's first cycle only.
		    starters = Arrays.stream(starters).filter(s -> !s.isRunOnlyOnce()).toArray(TriggerStarter[]::new);
		    lastExecutionPath = context.getLastExecutionPath();
		    
		    
		    if(controller != null) {		    			    
		    	try {
		    		controller.threadCycleComplete( this );
		    	} catch(Throwable ex) {
		    		logger.error("Error processing cycle complete call", ex);
		    	}
		    }
		    	
			context.cycleComplete();
			if(context.isExitThread()) {
			   	break;
			}
			    
		    if(this.executionType == ThreadExecutionType.PERIODIC_CYCLE) {
	    	   Date cycleEndTime = new Date();
	    	   //If we should repeat this cycle say X seconds, we sleep the runtime thread for X millis minus milliseconds the cycle took
	    	   long executionTime = cycleEndTime.getTime() - cycleStartTime.getTime();
	     
	    	   // Keeps the cycle period fixed. With a 1000 ms interval, a 300 ms cycle sleeps 700
	    	   // ms; a 1200 ms cycle does not sleep, and the next cycle starts at once with no
	    	   // catch-up.
	    	   long sleepTime = repeatInterval - executionTime;
	     
	    	   if(sleepTime > 0) {
	    		   try {
	    			   // An interrupt only shortens the sleep. The exit flag set by interrupt() is
	    			   // then seen at the top of the loop.
	    			   Thread.sleep(sleepTime);
	    		   } catch(InterruptedException e) {
	    			   
	    		   }
		       }
		    }   //End if has cycle repeat period
	       }
		  logger.info("Thread {} exiting on request", this.name);
		} catch(InterruptedException ex) {
			logger.info("Thread {} exiting due to thread interrupted", this.name);
		} catch(Throwable ex) {
			logger.error("Thread {} exiting due to exception", this.name, ex);
		}
		
		//If restart after exit is implemented, need to make sure to set context to null
		isRunning = false;
		if(controller != null) {
			controller.threadExited(this);
		}
		// Replaced with an empty array so an exited thread holds no starters from the design.
		this.starters = new TriggerStarter[0];
		logger.info("Thread " + this.name + " exited.");
	}

	
	/**
	 * Returns the first starter whose sequence number is at least seq. With sequence numbers 10,
	 * 20, 30, a jump to 15 gives index 1, and a jump to 40 gives length, which ends the cycle.
	 */
	private int getStarterIndex(int seq)
	{
		//Because we allow JumpToSequence at a non-existent sequence, need to figure out what the next one is
		
		for(int i=0; i<starters.length; i++) {
			if(starters[i].getStartSequenceNumber() >= seq) {
				return i;
			}
		}
		
		return starters.length;
	}
	
//***************************************************************************************************************
//Deprecated members	
	@Deprecated
	public enum TimeTriggerType {
		MINUTE,
		HOUR,
		DAY,
		DAY_OF_WEEK,
		MONTH,
		YEAR};
		
	@Deprecated
	private boolean timeBasedExecution = false;
	
	@Deprecated
	protected TimeTriggerType timeTriggerType;
	
	@Deprecated
	protected int triggerAtSecond = 0;
	
	@Deprecated
	protected int triggerAtMinute = 0;
	
	@Deprecated
	protected int triggerAtHour = 0;
	
	@Deprecated
	protected int triggerAtDayOfWeek = 0;
	
	@Deprecated
	protected int triggerAtDayOfMonth = 1;
	
	@Deprecated
	protected int triggerAtMonthOfYear = 1;	

}
