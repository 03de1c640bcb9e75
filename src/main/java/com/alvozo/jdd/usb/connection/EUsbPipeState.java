package com.alvozo.jdd.usb.connection;

/**
 * Defines the paramter to indicate the internal state of a pipe.
 * 
 * 
 */
public enum EUsbPipeState {
    /**
     * Pipe not bound / USB medium disconnected or not configurated correctly.
     */
    CLOSED,
    /**
     * Pipe is conducting a read or a write operation.
     */
    BUSY,
    /**
     * Pipe is in error state.
     */
    ERROR,
    /**
     * Pipe is ready to conduct data transfer.
     */
    WORKING
}
