/*
 * Receives a batch of live data updates together with their thread name.
 */
package com.norsavia.design.runtime;

import com.norsavia.design.runtime.data.ILiveData;

public interface ILiveDataSubscriber {
    void dataUpdated(String threadName, ILiveData[] updates);
}
