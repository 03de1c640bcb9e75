/*
 * Plays the OUT endpoint of a simulated device: every write goes straight to the registered data
 * receivers, together with this endpoint's address. Before passing data on, write checks a
 * one-shot simulated failure, then any error set with setError. A set error keeps failing writes
 * until resetError. Nothing is buffered, so a write returns only after every receiver has handled
 * the data on the caller's thread.
 */
package com.alvozo.jdd.usb.implementations.test;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.implementations.test.simulation.IDataReceiver;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedOutEndpoint;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the output stream implementation for the simulated USB connection.
 */
public class USBOutputStream extends AUSBOutputStream implements ISimulatedOutEndpoint {

    private Logger logger;

    private final USBEndpointDescriptor endpointDescriptor;

    private int counter;

    /**
     * Guards counter, which numbers writes so their log lines can be matched.
     */
    private final Object countSyncher;

    /**
     * Guards error and errorText, which setError and resetError change and write reads.
     */
    private final Object dataSyncher = new Object();

    private EUsbError error = null;

    private String errorText = "";

    private volatile boolean simulateError;

    private final byte[] singleByteWriteBuffer = new byte[1];

    private String logicalName;

    /**
     * Receivers of every written chunk; the list is locked both while iterating and while adding.
     */
    private final List<IDataReceiver> receivers = new ArrayList<IDataReceiver>();

    /**
     * Constructor.
     * @param endpointDescriptor - The output endpoint descriptor that is associated with this instance.
     */
    USBOutputStream(final USBEndpointDescriptor endpointDescriptor) {
        this.endpointDescriptor = endpointDescriptor;
        this.counter = 0;
        this.countSyncher = new Object();
        // Until updateParameters runs, logs go to a logger named after the endpoint address as
        // formatted by DfuxUtil.
        this.logger = Logger.getLogger("com.alvozo.jdd.static.usb." + USBImplementation.LOGGER_POSTFIX_2 + ".USBOutputStream." + DfuxUtil.toHexString(0xFF & this.endpointDescriptor.getEndpointAddress()));
    }

    /**
     * @return The endpoint address of the associated endpoint descriptor.
     */
    byte getEndpointAddress() {
        return this.endpointDescriptor.getEndpointAddress();
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public void enableErrorSimulation() {
        // the next write fails once
        this.simulateError = true;
    }

    @Override
    public void write(final int b) throws IOException {
        // Only the low 8 bits are kept, so write(0x1FF) sends the single byte 0xFF.
        this.singleByteWriteBuffer[0] = (byte) (0xFF & b);
        this.write(this.singleByteWriteBuffer, 0, 1);
    }

    @Override
    public void write(final byte[] data, final int offset, final int length) throws IOException {
        final int localCounter;
        synchronized (this.countSyncher) {
            this.counter++;
            localCounter = this.counter;
        }
        // This line is logged before any check, so a failed write also leaves its numbered line.
        this.logger.log(USBFactory.LOGGER_USB_API, this.logicalName + " [" + localCounter + "]:");
        if (this.logger.isLoggable(Level.FINEST)) {
            this.logger.log(Level.FINEST, this.logMessage(data, offset, length, this.logicalName, localCounter));
        }
        // The one-shot simulated failure takes precedence over a set error and is cleared by the
        // write it fails.
        if (this.simulateError) {
            this.simulateError = false;
            throw new EOFException("Simulated write error");
        }
        final EUsbError localError;
        final String localErrorText;
        // The error and its text are copied together under the lock, so the throw below sees a
        // matching pair.
        synchronized (this.dataSyncher) {
            localError = this.error;
            localErrorText = this.errorText;
        }
        if (localError != null) {
            final UsbException e = new UsbException(localError, "Simulated USB error occured during write: " + localErrorText);
            this.logger.log(Level.SEVERE, "USB exception during " + this.logicalName + " [" + localCounter + "] ", e);
            final EOFException ex = new EOFException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }

        synchronized (this.receivers) {
            for (final IDataReceiver receiver : this.receivers) {
                // Receivers get the caller's own array with offset and length, not a copy. If one
                // receiver throws, later receivers and the success log are skipped.
                receiver.handleOutgoingData(this.endpointDescriptor.getEndpointAddress(), data, offset, length);
            }
        }

        this.logger.log(USBFactory.LOGGER_USB_API, this.logicalName + " [" + localCounter + "] successful.");
    }

    void updateParameters(final String logOrigin, final String logOriginExtension, final int bufferSize, final int numberOfBuffers, final boolean doReset, final String logicalName) {
        this.logicalName = logicalName;
        // The logger becomes
        // "com.alvozo.jdd.<logOrigin>.usb.<logOriginExtension>.test.USBOutputStream."
        // followed by the hex endpoint address.
        this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "." + logOriginExtension + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBOutputStream." + DfuxUtil.toHexString(0xFF & this.endpointDescriptor.getEndpointAddress()));
    }

    @Override
    public void registerDataReceiver(final IDataReceiver receiver) {
        synchronized (this.receivers) {
            // There is no duplicate check, so a receiver registered twice gets each write twice.
            this.receivers.add(receiver);
        }
    }

    @Override
    public void resetError() {
        synchronized (this.dataSyncher) {
            // After this, writes reach the receivers again.
            this.error = null;
            this.errorText = "";
            this.dataSyncher.notifyAll();
        }
    }

    @Override
    public void resetPipe() throws IOException {
        // nothing to do here
    }

    @Override
    public void setError(final EUsbError error, final String text) {
        synchronized (this.dataSyncher) {
            this.error = error;
            this.errorText = text;
            this.dataSyncher.notifyAll();
        }
    }

}
