package com.alvozo.jdd.usb.connection;

/**
 * Determines the high level mode in which the worker thread of {@link ActiveUsbConnection} is
 * running.
 * 
 */
public enum EUsbConnectionMode {
    /**
     * Passive connection (default).
     */
    PASSIVE,
    /**
     * Active connection.
     */
    ACTIVE,
    /**
     * All activities ended, internal worker is in shutdown state.
     */
    SHUTDOWN,
    /**
     * Unknown mode.
     */
    SER_UNKNOWN
}
