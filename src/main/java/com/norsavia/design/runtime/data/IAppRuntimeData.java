/*
 * Live app data plus change listeners; in AppRealtimeData, registering a listener opens the engine
 * connection.
 */
package com.norsavia.design.runtime.data;

import java.beans.PropertyChangeListener;

public interface IAppRuntimeData extends IAppLiveData {
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
