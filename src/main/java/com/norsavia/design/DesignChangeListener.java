package com.norsavia.design;

/**
 * The listener interface for Design Changes
 */
public interface DesignChangeListener {
    /**
     * Receives the changed elements and a DesignChangeEvent type code.
     */
    public void designChanged(DesignChangeEvent evt);
}
