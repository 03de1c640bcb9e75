/*
 * Blocking OutputStream over one bulk or interrupt OUT endpoint of a device handle, writing
 * through the JNI class. As with the input stream, open() must be called before writes. close(),
 * disconnected() or a failed native initialization make writes throw IOException. After the
 * shutdown hook, writes return without sending. Bulk writes whose length fills whole packets are
 * followed by a zero-length packet.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.enums.EUSBPipeType;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBOutputStream extends AUSBOutputStream implements IUSBDeviceDisconnectedListener {
    /**
     * Timeout value handed to every native send call.
     */
    private static final int MAXWAITTIME = 120000;

    private final long deviceHandle;

    private volatile boolean open;

    private volatile boolean connected;

    private final int endpointAddress;

    private Logger logger;

    private String logicalName;

    private int counter;

    private final Object countSyncher;

    /**
     * Shared by every call of write(int), so concurrent single-byte writes use the same buffer.
     */
    private final byte[] singleByteWriteBuffer = new byte[1];

    private final String logOriginExtension;

    private final EUSBPipeType pipeType;

    /**
     * Used only for the zero-length-packet test on bulk writes.
     */
    private final int maxPacketSize;

    private volatile boolean simulateError;

    USBOutputStream(final long deviceHandle, final EUSBPipeType pipeType, final int endpointAddress,
                    final String logOrigin, final String logOriginExtension, final int maxPacketSize) {
        this.deviceHandle = deviceHandle;
        this.pipeType = pipeType;
        this.endpointAddress = endpointAddress;
        this.logOriginExtension = logOriginExtension;
        this.maxPacketSize = maxPacketSize;

        counter = 0;
        countSyncher = new Object();

        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "."
            + this.logOriginExtension + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBOutputStream");

        connected = true;
        simulateError = false;
    }

    void setLogicalName(final String logicalName) {
        this.logicalName = logicalName;
    }

    /**
     * Marks the stream closed before cancelling, so new writes fail the state check; a failed
     * cancel is only logged at FINE.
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

    void open() {
        this.open = true;
    }

    boolean isOpen() {
        return open;
    }

    @Override
    public void write(final int b) throws IOException {
        // Keeps the low 8 bits, e.g. 0x1FF is sent as 0xFF.
        singleByteWriteBuffer[0] = (byte) (0xFF & b);
        this.write(singleByteWriteBuffer, 0, 1);
    }

    @Override
    public void write(final byte[] data, final int offset, final int length) throws IOException {
        int localCounter;

        synchronized (countSyncher) {
            counter++;
            localCounter = counter;
        }

        logger.log(USBFactory.LOGGER_USB_API, logicalName + " [" + localCounter + "]:");

        // The payload is dumped before the state checks, so it is logged even when the write is
        // then skipped or rejected.
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, logMessage(data, offset, length, logicalName, localCounter));
        }

        // After the shutdown hook the write returns silently, so the data is dropped without an
        // exception.
        if (USBImplementation.getInstance().isShutdownHookOccured()) {
            logger.log(USBFactory.LOGGER_USB_API,
                logicalName + " [" + localCounter
                    + "] skipped, because libusb is de-initialized because of shutdown hook.");
            return;
        }

        this.checkClosedDisconnected();

        try {

            // The simulated error waits 5000 ms before throwing to imitate a timeout; an interrupt
            // ends the wait early, but the error is still thrown.
            if (simulateError) {
                simulateError = false;
                try {
                    Thread.sleep(5000L);
                } catch (final InterruptedException e) {
                    // ignore interrupts
                }
                throw new JNIException("Simulated write timeout error corrured!");
            }

            if (pipeType == EUSBPipeType.BULK) {
                JNI.sendBulkData(data, offset, length, MAXWAITTIME, endpointAddress, deviceHandle);

                // a transfer filling whole packets is terminated by a zero-length packet
                if (length > 0 && (length & (maxPacketSize - 1)) == 0) {
                    JNI.sendBulkData(new byte[0], 0, 0, MAXWAITTIME, endpointAddress, deviceHandle);
                }
            } else if (pipeType == EUSBPipeType.INTERRUPT) {
                JNI.sendInterruptData(data, offset, length, MAXWAITTIME, endpointAddress, deviceHandle);
            } else {
                throw new JNIException("Pipe type " + pipeType + " not yet supported!");
            }
        } catch (final JNIException e) {
            logger.log(Level.SEVERE, "USB exception during " + logicalName + " [" + localCounter + "]", e);
            final IOException ex = new IOException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }

        logger.log(USBFactory.LOGGER_USB_API, logicalName + " [" + localCounter + "] successful.");
    }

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

    void setLogOrigin(final String logOrigin) {
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "."
            + logOriginExtension + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBOutputStream");
    }

    /**
     * Listener callback; afterwards writes and resetPipe throw IOException, while close still
     * cancels transfers.
     */
    public void disconnected() {
        connected = false;
    }

    @Override
    public void enableErrorSimulation() {
        simulateError = true;
    }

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
