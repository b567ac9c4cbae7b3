/*
 * Exposes a running engine's log4j logger and its main thread name.
 */
package com.norsavia.design.runtime;

public interface IAppEngine {
    org.apache.logging.log4j.Logger getLogger();
    String getMainThreadName();
}
