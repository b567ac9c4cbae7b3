/*
 * Callback for an application's execution path snapshots and for their connection closing.
 */
package com.norsavia.design.runtime;

public interface IAppExecutionPathListener {
    void appExecPathReceived(java.io.File appPath, ThreadExecutionPath[] executionPaths);
    void appExecPathConnectionClosed();
}
