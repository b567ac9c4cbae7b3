package com.norsavia.design.runtime;

public interface IAppRemoteInterfaceFactory {
    @Deprecated
    com.norsavia.design.runtime.IAppRemoteInterface getAppRemoteInterface(java.io.File appPath);
    
    /**
     * RuntimeApp routes subscription creation here, and LiveDataSubscriptionManager uses that
     * path.
     */
    com.norsavia.design.runtime.ILiveDataSubscription createLiveDataSubscription(java.io.File appPath, LiveDataSubscriptionInfo[] subscriptions, ILiveDataSubscriber subscriber);
}
