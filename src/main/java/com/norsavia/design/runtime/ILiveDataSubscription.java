/*
 * Live data connection that the manager starts after creating it and closes when replacing it.
 */
package com.norsavia.design.runtime;

import java.io.Closeable;

public interface ILiveDataSubscription extends Closeable {
    void start();
}
