package com.alvozo.jdd.usb.connection;

import java.io.IOException;

/**
 * Exception thrown by {@link IUsbConnection}, {@link UsbOutPipe} and
 * {@link UsbInPipe}.
 */
public class UsbException extends IOException {

    private static final long serialVersionUID = -5185101472909406075L;
    /**
     * Error code kept apart from the message so callers can branch on it without parsing text. The
     * constructor does not check it, so it can be null.
     */
    private final EUsbError error;

    /**
     * Constructor for {@link UsbException} with error code and message.
     *
     * @param error   error code for an {@link UsbException}
     * @param message error message for an {@link UsbException}
     */
    public UsbException(final EUsbError error, final String message) {
        super(message);
        this.error = error;
    }

    /**
     * Returns the error code of the exception.
     *
     * @return error code
     */
    public EUsbError getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "UsbException [error=" + this.error + ", message=" + getMessage() + "]";
    }
}
