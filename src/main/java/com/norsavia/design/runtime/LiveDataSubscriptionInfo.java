/*
 * Pairs an update thread name with the variable names requested from it. The array is stored and
 * returned as given, not copied.
 */
package com.norsavia.design.runtime;

public class LiveDataSubscriptionInfo {
    private final String updateThread;
    private final String[] variables;

    public LiveDataSubscriptionInfo(String updateThread, String[] variables) {
        this.updateThread = updateThread;
        this.variables = variables;
    }

    public String getUpdateThread() {
        return updateThread;
    }

    public String[] getVariables() {
        return variables;
    }
}
