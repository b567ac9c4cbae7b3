/*
 * Static holder for the running engine and the remote interface factory, both null until set.
 * Lookups forward to the factory and return null while none is registered, so callers must check
 * the result.
 */
package com.norsavia.design.runtime;

import java.io.File;

public class RuntimeApp {

    private static IAppEngine runningApp = null;
    private static IAppRemoteInterfaceFactory remoteFactory = null;
    
    public static IAppEngine getRunningApp() {
        return runningApp;
    }
    
    public static void setRunningApp(IAppEngine instance) {
        runningApp = instance;
    }
    
    public static IAppRemoteInterface getRemoteInterface(File appPath) {
        if (remoteFactory != null) {
            return remoteFactory.getAppRemoteInterface(appPath);
        } else {
            return null;
        }
    }

    public static void setAppRemoteInterfaceFactory(IAppRemoteInterfaceFactory remoteFactory) {
        RuntimeApp.remoteFactory = remoteFactory;
    }
    
    /**
     * LiveDataSubscriptionManager opens its connections through this method.
     */
    public static ILiveDataSubscription createLiveDataSubscription(File appPath, LiveDataSubscriptionInfo[] subscriptions, ILiveDataSubscriber subscriber) {
        if (remoteFactory != null) {
            return remoteFactory.createLiveDataSubscription(appPath, subscriptions, subscriber);
        } else {
            return null;
        }
    }
}
