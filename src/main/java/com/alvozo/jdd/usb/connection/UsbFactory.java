package com.alvozo.jdd.usb.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to create a {@link PassiveUsbConnection} or an
 * {@link ActiveUsbConnection}.
 */
public final class UsbFactory {

    private static final String LOGGER_NAME = UsbFactory.class.getName();
    /**
     * Inserts "static." after ".jdd.", so this class logs under
     * com.alvozo.jdd.static.usb.connection.UsbFactory. The dots are regex wildcards, which
     * here match the literal dots.
     */
    private static final Logger LOGGER = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.", ".jdd.static."));

    private UsbFactory() {
        // do not create instance
    }

    /**
     * Create a new passive {@link PassiveUsbConnection}.
     *
     * @param connectionListener connection listener where {@link UsbPipeEvent}s are sent to
     * @param specification USB connection specification to connect with
     * @return new connection
     * @see UsbInPipe#addEventListener(IUsbPipeEventListener)
     * @see UsbOutPipe#addEventListener(IUsbPipeEventListener)
     */
    public static IPassiveUsbConnection createPassiveConnection(final IUsbConnectionListener connectionListener, final UsbConnectionSpecification specification) {
        // Built before validation so both the trace entry and the exception text show the rejected
        // values, with null arguments printed as "null".
        final String parameters = "connectionListener=" + connectionListener + ", specification=" + specification;

        LOGGER.log(Level.FINER, "Create passive USB connection with parameters: " + parameters);

        // Checked before construction, so no connection object is created for bad arguments. The
        // failure is an IllegalArgumentException, not a UsbException.
        if (connectionListener == null || specification == null) {
            LOGGER.log(Level.SEVERE, "Illegal parameters: " + parameters);
            throw new IllegalArgumentException("Given parameter is null: " + parameters);
        }
        return new PassiveUsbConnection(connectionListener, specification);
    }

    /**
     * Create a new active {@link ActiveUsbConnection}
     *
     * @param connectionListener connection listener where connection events are sent to
     * @param specification     USB connection specification to connect with
     * @param pollingInterval   input polling interval, must be greater than 0
     * @return new connection
     * @see IActiveUsbConnection
     */
    public static IActiveUsbConnection createActiveConnection(final IUsbConnectionListener connectionListener, final UsbConnectionSpecification specification, final int pollingInterval) {
        final String parameters = "connectionListener=" + connectionListener + ", specification=" + specification + ", pollingInterval=" + pollingInterval;

        LOGGER.log(Level.FINER, "Create USB connection with parameters: " + parameters);

        // A polling interval of 0 or below is rejected together with null arguments, because the
        // active connection polls input at this interval.
        if (connectionListener == null || specification == null || pollingInterval <= 0) {
            LOGGER.log(Level.SEVERE, "Illegal parameters: " + parameters);
            throw new IllegalArgumentException("Given parameter is null orr too small: " + parameters);
        }
        return new ActiveUsbConnection(connectionListener, specification, pollingInterval);
    }
}
