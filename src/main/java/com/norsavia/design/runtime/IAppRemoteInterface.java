/*
 * Remote controls for a running application: refresh, shutdown, pushing variable values, calling a
 * method by class and method name, and adding listeners for realtime data and execution paths.
 */
package com.norsavia.design.runtime;

public interface IAppRemoteInterface {
    void refreshApplication() throws Exception;
    void shutdownApplication() throws Exception;
    void updateApplicationVariables(String[] variables, double[] values) throws Exception;
    void updateApplicationStringVariables(String[] variables, String[] values) throws Exception;
    /**
     * Besides names and values, this overload takes a byte array of type codes.
     */
    void updateApplicationVariables(String[] variables, byte[] types, Object[] values) throws Exception;
    Object remoteFunctionCall(String className, String methodName, Object[] arguments) throws Exception;
    void addAppRealtimeDataListener(IAppRealtimeDataListener listener);
    void removeAppRealtimeDataListener(IAppRealtimeDataListener listener);
    void addAppExecutionPathListener(IAppExecutionPathListener listener);
    void removeAppExecutionPathListener(IAppExecutionPathListener listener);
    AppRuntimeInfo getApplicationRuntimeInfo();
    com.norsavia.design.runtime.data.IAppLiveData getAppLiveData();
}
