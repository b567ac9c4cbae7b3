/*
 * Callback for an application's realtime data and for that connection closing.
 */
package com.norsavia.design.runtime;

public interface IAppRealtimeDataListener {
    void realtimeDataReceived(java.io.File appPath, IAppRemoteInterface rif);
    void realtimeDataConnectionClosed();
}
