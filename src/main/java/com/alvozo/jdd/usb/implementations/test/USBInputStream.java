/*
 * Plays the IN endpoint of a simulated device: the simulation pushes whole byte arrays with put,
 * and read hands them to the consumer in order. A reader blocks on dataSyncher until data, an
 * injected error or a close arrives. put, setError, close and resetError all wake waiting readers
 * under that same lock. One read never takes bytes from more than one queued array, so a short
 * result means the current array ran out. A set error stays in force for every read until
 * resetError, which also reopens the stream and drops queued data.
 */
package com.alvozo.jdd.usb.implementations.test;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedInEndpoint;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the input stream implementation for the simulated USB connection.
 */
public class USBInputStream extends AUSBInputStream implements ISimulatedInEndpoint {

    private Logger logger;

    /**
     * Lock and wait/notify monitor for the queue, the position, the error and the closed state.
     */
    private final Object dataSyncher = new Object();

    /**
     * Arrays from put, oldest first; the head array is removed once it has been fully read.
     */
    private final List<byte[]> dataQueue = new ArrayList<byte[]>();

    /**
     * Counts how many bytes of the head array earlier reads have already returned.
     */
    private volatile int dataPosition = 0;

    private EUsbError error = null;

    private String errorText = "";

    private final Object countSyncher = new Object();

    /**
     * Numbers each read call so that the log lines of one call can be matched.
     */
    private int counter;

    private boolean closed;
    /**
     * One-shot flag, set by enableErrorSimulation and cleared by the read that throws.
     */
    private volatile boolean simulateError;

    private final USBEndpointDescriptor endpointDescriptor;

    private String logicalName;

    private final byte[] singleByteReadBuffer = new byte[1];

    /**
     * Constructor.
     * @param endpointDescriptor - The input endpoint descriptor that is associated with this instance.
     */
    USBInputStream(final USBEndpointDescriptor endpointDescriptor) {
        this.endpointDescriptor = endpointDescriptor;
        // Until updateParameters runs, logs go to a logger named after the endpoint address as
        // formatted by DfuxUtil.
        this.logger = Logger.getLogger("com.alvozo.jdd.static.usb." + USBImplementation.LOGGER_POSTFIX_2 + ".USBInputStream." + DfuxUtil.toHexString(0xFF & this.endpointDescriptor.getEndpointAddress()));
    }

    /**
     * @return The endpoint address of the associated endpoint descriptor.
     */
    byte getEndpointAddress() {
        return this.endpointDescriptor.getEndpointAddress();
    }

    @Override
    public int read(final byte[] data, final int offset, final int length) throws IOException {
        // Bad bounds are rejected before the call counter moves or any data is taken.
        if ((offset + length) > data.length) {
            this.logger.log(Level.SEVERE, "PROGRAMMING ERROR: Illegal input parameters given: offset + length > data.length!!");
            throw new IOException("Illegal input parameters given: offset + length > data.length!!");
        }
        final int localCounter;
        synchronized (this.countSyncher) {
            this.counter++;
            localCounter = this.counter;
        }
        // A stream that is already closed fails at once with EOFException instead of blocking.
        if (this.closed) {
            if (this.logger.isLoggable(USBFactory.LOGGER_USB_API)) {
                this.logger.log(USBFactory.LOGGER_USB_API, this.logicalName + " [" + localCounter + "] started; data.length=" + data.length + " offset=" + offset + " length=" + length);
            }
            this.logger.log(Level.SEVERE, "read called but stream already closed!");
            throw new EOFException("Input stream has been closed.");
        }
        // The simulated error is checked before waiting, so it fires even when data is queued, and
        // that data stays for the next read.
        if (this.simulateError) {
            this.simulateError = false;
            throw new EOFException("Simulated read error");
        }
        final int received;
        synchronized (this.dataSyncher) {
            // Interrupts are swallowed and the loop waits again, so only data, an error or a close
            // ends the wait.
            while (this.dataQueue.isEmpty() && (this.error == null) && (!this.closed)) {
                try {
                    this.dataSyncher.wait();
                } catch (final InterruptedException e) {
                    // ignore this
                }
            }
            // A close wins over an error and over queued data: a close that arrives during the
            // wait makes read return -1.
            if (this.closed) {
                received = -1;
            } else {
                // An error set with setError fails this read and every later one, even when data
                // is waiting. The UsbException is attached as the cause of the EOFException.
                if (this.error != null) {
                    final UsbException e = new UsbException(this.error, "Simulated USB error occured during read: " + this.errorText);
                    this.logger.log(Level.SEVERE, "USB exception during " + this.logicalName + " [" + localCounter + "] ", e);
                    final EOFException ex = new EOFException(e.getMessage());
                    ex.initCause(e);
                    throw ex;
                }

                final byte[] dataLocal = this.dataQueue.get(0);
                // For example, with a 10-byte head array at position 4, a read of 6 or more
                // returns 6 bytes and drops the array. A read of 3 returns 3 bytes and moves the
                // position to 7.
                if ((this.dataPosition + length) >= dataLocal.length) {
                    received = dataLocal.length - this.dataPosition;
                    System.arraycopy(dataLocal, this.dataPosition, data, offset, received);
                    this.dataQueue.remove(0);
                    this.dataPosition = 0;
                } else { // more data left within the data buffer
                    received = length;
                    System.arraycopy(dataLocal, this.dataPosition, data, offset, received);
                    this.dataPosition += length;
                }
            }
        }
        if (this.logger.isLoggable(Level.FINEST)) {
            this.logger.log(Level.FINEST, this.logMessage(data, offset, received, this.logicalName, localCounter));
        }
        if (this.logger.isLoggable(USBFactory.LOGGER_USB_API)) {
            this.logger.log(USBFactory.LOGGER_USB_API, this.logicalName + " [" + localCounter + "] successful.");
        }
        return received;
    }

    @Override
    public void close() throws IOException {
        synchronized (this.dataSyncher) {
            // Queued data is kept but the position restarts, so after a reopen the head array is
            // read again from its start. The notify makes any blocked reader return -1.
            this.closed = true;
            this.dataPosition = 0;
            this.dataSyncher.notifyAll();
        }
    }

    @Override
    public void enableErrorSimulation() {
        // the next read fails once
        this.simulateError = true;
    }

    @Override
    public int read() throws IOException {
        // The byte is returned as 0..255, so 0xF0 gives 240 rather than -16; -1 means nothing was
        // read.
        final int readLength = this.read(this.singleByteReadBuffer, 0, 1);
        final int result;
        if (readLength > 0) {
            result = 0xFF & this.singleByteReadBuffer[0];
        } else { // nothing read
            result = -1;
        }
        return result;
    }

    @Override
    public void put(final byte[] data) {
        synchronized (this.dataSyncher) {
            // The array is queued as given, not copied, so the caller must not change it
            // afterwards.
            this.dataQueue.add(data);
            this.dataSyncher.notifyAll();
        }
    }

    @Override
    public void resetError() {
        synchronized (this.dataSyncher) {
            // Error, closed state and all queued data are cleared together, which returns the
            // stream to a fresh open state.
            this.closed = false;
            this.error = null;
            this.errorText = "";
            this.dataQueue.clear();
            this.dataPosition = 0;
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
            // Waking the readers makes a blocked read throw this error at once.
            this.error = error;
            this.errorText = text;
            this.dataSyncher.notifyAll();
        }
    }

    void updateParameters(final String logOrigin, final String logOriginExtension, final int bufferSize, final int numberOfBuffers, final boolean doReset, final String logicalName) {
        this.logicalName = logicalName;
        // Handing the stream out again reopens it after a close of its device.
        synchronized (this.dataSyncher) {
            this.closed = false;
        }
        // The logger becomes
        // "com.alvozo.jdd.<logOrigin>.usb.<logOriginExtension>.test.USBInputStream."
        // followed by the hex endpoint address.
        this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb" + "." + logOriginExtension + "." + USBImplementation.LOGGER_POSTFIX_2 + ".USBInputStream." + DfuxUtil.toHexString(0xFF & this.endpointDescriptor.getEndpointAddress()));
    }

}
