/*
 * Blocking InputStream over one bulk or interrupt IN endpoint of a device handle, reading through
 * the JNI class. A stream must be opened with open() before reads succeed. It becomes unusable
 * once close(), disconnected() or a failed native initialization is seen by
 * checkClosedDisconnected. Each read is numbered for log correlation and returns -1 after the
 * shutdown hook has run. Native errors become EOFException; interrupt pipes get one retry first.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.enums.EUSBPipeType;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBInputStream extends AUSBInputStream implements IUSBDeviceDisconnectedListener {
    private static final int TIMEOUT = 0;

    private final long deviceHandle;

    private final int endpointAddress;

    private Logger logger;

    private String logicalName;

    /**
     * Numbers read calls for log lines; guarded by countSyncher so concurrent reads get distinct
     * numbers.
     */
    private int counter;

    private final Object countSyncher;

    /**
     * False until open() is called, so a fresh stream rejects reads; volatile because close() can
     * run on another thread than a blocked read.
     */
    private volatile boolean open;

    private volatile boolean connected;

    private final String logOriginExtension;

    /**
     * One-shot flag: the next native attempt throws a simulated JNIException and clears the flag.
     */
    private volatile boolean simulateError;

    private final EUSBPipeType pipeType;

    /**
     * Shared by every call of read(), so concurrent single-byte reads use the same buffer.
     */
    private final byte[] singleByteReadBuffer = new byte[1];

    USBInputStream(final long deviceHandle, final EUSBPipeType pipeType, final int endpointAddress,
                   final String logOrigin, final String logOriginExt) {
        this.deviceHandle = deviceHandle;
        this.logOriginExtension = logOriginExt;
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "."
            + logOriginExt + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBInputStream");

        counter = 0;
        countSyncher = new Object();
        simulateError = false;

        this.pipeType = pipeType;
        this.endpointAddress = endpointAddress;

        connected = true;
    }

    void setLogicalName(final String logicalName) {
        this.logicalName = logicalName;
    }

    /**
     * Marks the stream closed before cancelling, so new reads fail in checkClosedDisconnected; a
     * failed cancel is only logged at FINE and never thrown.
     */
    @Override
    public void close() throws IOException {
        open = false;
        try {
            JNI.cancelTransfer(endpointAddress, deviceHandle);
        } catch (final JNIException e) {
            final String txt = "Failed to cancel all pending transfers for endpoint 0x"
                + Integer.toHexString(endpointAddress);
            logger.log(Level.FINE, txt, e);
        }
    }

    boolean isOpen() {
        return open;
    }

    void open() {
        open = true;
    }

    @Override
    public int read() throws IOException {
        int result;
        // A one-byte read that returns 0 or less maps to -1; otherwise the byte is masked, e.g. a
        // stored -16 becomes 240.
        final int readLength = read(singleByteReadBuffer, 0, 1);
        if (readLength > 0) {
            result = 0xFF & singleByteReadBuffer[0];
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int read(final byte[] data, final int offset, final int length) throws IOException {
        int received;
        int localCounter;

        synchronized (countSyncher) {
            counter++;
            localCounter = counter;
        }

        logger.log(USBFactory.LOGGER_USB_API, logicalName + " [" + localCounter + "] started; data.length="
            + data.length + " offset=" + offset + " length=" + length);

        // After the shutdown hook the read reports end of stream before any state check, even on a
        // closed stream.
        if (USBImplementation.getInstance().isShutdownHookOccured()) {
            return -1;
        }

        this.checkClosedDisconnected();

        try {
            if (simulateError) {
                simulateError = false;
                throw new JNIException("Simulated read error corrured!");
            }

            // Any pipe type other than BULK or INTERRUPT fails as a JNIException and so ends as
            // EOFException.
            if (pipeType == EUSBPipeType.BULK) {
                received = JNI.receiveBulkData(data, offset, length, TIMEOUT, endpointAddress, deviceHandle);
            } else if (pipeType == EUSBPipeType.INTERRUPT) {
                received = JNI.receiveInterruptData(data, offset, length, TIMEOUT, endpointAddress, deviceHandle);
            } else {
                throw new JNIException("pipe type " + pipeType + " not supported yet!");
            }
        } catch (final JNIException e) {
            // Non-interrupt pipes fail at once with an EOFException carrying the native message
            // and cause.
            if (pipeType != EUSBPipeType.INTERRUPT) {
                logger.log(Level.SEVERE, "JNI exception during " + logicalName + " [" + localCounter + "]", e);
                final EOFException ex = new EOFException(e.getMessage());
                ex.initCause(e);
                throw ex;
            }

            logger.log(Level.FINE, "JNI exception during " + logicalName + " [" + localCounter + "]", e);

            // interrupt pipes get one more attempt
            try {
                // The first attempt already cleared the flag, so a simulated error fails only that
                // attempt and the retry reaches the native receive.
                if (simulateError) {
                    simulateError = false;
                    throw new JNIException("Simulated read error corrured!");
                }

                if (pipeType == EUSBPipeType.BULK) {
                    received = JNI.receiveBulkData(data, offset, length, TIMEOUT, endpointAddress, deviceHandle);
                } else if (pipeType == EUSBPipeType.INTERRUPT) {
                    received = JNI.receiveInterruptData(data, offset, length, TIMEOUT, endpointAddress, deviceHandle);
                } else {
                    throw new JNIException("pipe type " + pipeType + " not supported yet!");
                }
            } catch (final JNIException e2) {
                logger.log(Level.SEVERE, "JNI exception during " + logicalName + " [" + localCounter + "]", e2);
                final EOFException ex = new EOFException(e2.getMessage());
                ex.initCause(e2);
                throw ex;
            }
        }

        // Builds the hex dump only when FINEST is enabled, and covers just the received bytes.
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, logMessage(data, offset, received, logicalName, localCounter));
        }

        logger.log(USBFactory.LOGGER_USB_API, logicalName + " [" + localCounter + "] successful.");

        return received;
    }

    /**
     * The order of the checks decides the message: closed first, then disconnected, then native
     * initialization.
     */
    void checkClosedDisconnected() throws IOException {
        if (!open) {
            throw new IOException("Stream " + logicalName + " has been closed!");
        }

        if (!connected) {
            throw new IOException("Stream " + logicalName + " is invalid because the underlying device"
                + " has been disconnected!");
        }

        if (!USBImplementation.getInstance().isInitialized()) {
            throw new IOException("The underlying usb api has not been initialized!");
        }
    }

    void setLogOrigin(String logOrigin) {
        // E.g. origin "a" and extension "b" give
        // "com.alvozo.jdd.a.usb.b.libUsb.USBInputStream".
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "."
            + logOriginExtension + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBInputStream");
    }

    /**
     * Listener callback; afterwards reads and resetPipe throw IOException, while close still
     * cancels transfers.
     */
    public void disconnected() {
        connected = false;
    }

    @Override
    public void enableErrorSimulation() {
        simulateError = true;
    }

    /**
     * Fails with IOException on a closed or disconnected stream before asking the native layer to
     * reset the endpoint.
     */
    @Override
    public void resetPipe() throws IOException {
        checkClosedDisconnected();
        try {
            JNI.resetEp(deviceHandle, endpointAddress);
        } catch (final JNIException e) {
            logger.log(
                Level.SEVERE,
                "JNI exception during resetPipe(deviceHandle=" + deviceHandle + ",endpointAddress=" + endpointAddress
                    + ")", e);
            final IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
}
