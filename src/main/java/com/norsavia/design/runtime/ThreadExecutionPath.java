/*
 * Records which path strings one thread ran through, along with the time of recording.
 */
package com.norsavia.design.runtime;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

public class ThreadExecutionPath implements Serializable {
    
    protected Date exectionTime;
    protected String threadName;
    protected HashSet<String> executionPath;
    
    public ThreadExecutionPath(String threadName, HashSet<String> paths) {
        this.threadName = threadName;
        // The given set is stored as is, not copied, and getExecutionPath returns that same set.
        this.executionPath = paths;
        // The timestamp is the moment of construction; setExectionTime can replace it.
        this.exectionTime = new Date();
    }
    
    public boolean containsPath(String linkInfoString) {
        // Exact, case-sensitive membership test on the stored set.
        return executionPath.contains(linkInfoString);
    }

    public Date getExectionTime() {
        return exectionTime;
    }

    public void setExectionTime(Date exectionTime) {
        this.exectionTime = exectionTime;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public HashSet<String> getExecutionPath() {
        return executionPath;
    }
}
