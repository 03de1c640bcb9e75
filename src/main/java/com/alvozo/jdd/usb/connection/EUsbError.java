package com.alvozo.jdd.usb.connection;

/**
 * Types of errors which occur with USB.
 * 
 */
public enum EUsbError {
    /**
     * Other error
     */
    OTHER,
    /**
     * Internal error
     */
    INTERNAL,
    /**
     * Device has been disconnected.
     */
    DEVICE_GONE,
    /**
     * Communication error
     */
    COMMUNICATION,
    /**
     * Pipe which is bound is already bound.
     */
    PIPE_ALREADY_BOUND,
    /**
     * The request to send or retrieve data has been answered with STALL.
     */
    STALL_PID
}
