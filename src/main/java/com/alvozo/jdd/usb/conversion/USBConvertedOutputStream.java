package com.alvozo.jdd.usb.conversion;

import com.alvozo.jdd.usb.AUSBOutputStream;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a USB output stream and converts each block write with an IDataOutConverter before sending
 * it. Single-byte writes and pipe control calls go straight to the wrapped stream.
 */
public class USBConvertedOutputStream extends AUSBOutputStream {
    /**
     * Converter applied to the data to be sent to the device.
     */
    private final IDataOutConverter converter;
    private final AUSBOutputStream stream;
    private final String logicalName;

    private final static int BUFFER_SIZE_1024 = 1024;

    private byte[] buffer;

    private int counter;

    private final Logger logger;

    public USBConvertedOutputStream(AUSBOutputStream stream,
            IDataOutConverter converter, String logOrigin, String logicalName) {
        this.stream = stream;
        this.converter = converter;
        this.logger = Logger.getLogger(new StringBuilder()
                .append("com.alvozo.jdd.").append(logOrigin)
                .append(".").append("usb")
                .append(".USBConvertedOutputStream").toString());
        this.logicalName = logicalName;
        this.counter = 0;
        this.buffer = new byte[BUFFER_SIZE_1024];
    }

    /**
     * Converts the given data into an internal buffer and writes the converted
     * bytes to the underlying stream.
     * 
     * @param input
     *            application request buffer
     * @param offset
     * @param length
     * @throws IOException
     *             If the underlying write fails or a runtime exception occurs
     *             during conversion or writing.
     */
    @Override
    public void write(byte[] input, int offset, int length)
            throws IOException
    {
        try {

            counter++;
            // The log records the application data before conversion, not the bytes actually sent.
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, logMessage(input, offset, length,
                        logicalName, counter));
            }

            // For example, a 100-byte input array with 8 bytes of overhead needs 108. The buffer
            // only ever grows.
            int grossNeeded = input.length
                    + converter.getOverheadForDataOutConversion(length);
            if (buffer.length < grossNeeded) {
                buffer = new byte[grossNeeded];
            }
            int gross;
            if (length > 0) {
                gross = converter
                        .convertWriteData(input, offset, length, buffer, 0);
            } else {
                // A length of 0 or less skips the converter and reaches the device as a
                // zero-length write.
                gross = length; // send zero length packet
            }
            stream.write(buffer, 0, gross);
        } catch (RuntimeException t) {
            logger.log(Level.SEVERE,
                    "Runtime exception during physical write or data conversion",
                    t);
            // Runtime failures become IOException with the original as cause.
            IOException ex = new IOException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Single-byte writes are not converted.
        stream.write(b);

    }

    @Override
    public void close() throws IOException {
        stream.close();

    }

    @Override
    public void enableErrorSimulation() {
        stream.enableErrorSimulation();

    }

    @Override
    public void resetPipe() throws IOException {
        stream.resetPipe();
    }
}
