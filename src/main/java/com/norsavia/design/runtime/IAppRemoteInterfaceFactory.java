/*
 * Creates the remote interface, or a live data subscription, for the application at a given path.
 */
package com.norsavia.design.runtime;

public interface IAppRemoteInterfaceFactory {
    @Deprecated
    IAppRemoteInterface getAppRemoteInterface(java.io.File appPath);
    
    ILiveDataSubscription createLiveDataSubscription(java.io.File appPath, LiveDataSubscriptionInfo[] subscriptions, ILiveDataSubscriber subscriber);
}
