package com.alvozo.jdd.usb.conversion;

import com.alvozo.jdd.usb.AUSBInputStream;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a USB input stream and passes each block read through an IDataInConverter. Single-byte
 * reads and pipe control calls go straight to the wrapped stream without conversion.
 */
public class USBConvertedInputStream extends AUSBInputStream {
    /**
     * Default buffer size for storing read data.
     */
    private final static int BUFFER_SIZE_1024 = 1024;

    /**
     * Converter applied to the data coming from the device.
     */
    private final IDataInConverter converter;
    private final AUSBInputStream stream;
    private final String logicalName;

    private byte[] buffer;
    /**
     * Counts block reads. It is used only to tag the FINEST log entries.
     */
    private int counter;

    private final Logger logger;

    public USBConvertedInputStream(AUSBInputStream stream,
            IDataInConverter converter, String logOrigin, String logicalName) {
        this.stream = stream;
        this.converter = converter;
        this.logger = Logger.getLogger(new StringBuilder()
                .append("com.alvozo.jdd.").append(logOrigin)
                .append(".").append("usb")
                .append(".USBConvertedInputStream").toString());
        this.logicalName = logicalName;
        this.counter = 0;
        this.buffer = new byte[BUFFER_SIZE_1024];
    }

    /**
     * Reads up to <b>outputLength</b> bytes from the underlying stream into an
     * internal buffer and converts them into the application buffer.
     * 
     * @param outputTotal
     *            application request buffer
     * @param outputOffset
     * @param outputLength
     * @return number of converted bytes, or the underlying read result if it
     *         was 0 or negative
     * @throws IOException
     *             If the underlying read fails or a runtime exception occurs
     *             during reading or conversion.
     */
    @Override
    public int read(byte[] outputTotal, int outputOffset,
            int outputLength) throws IOException
    {
        try {
            counter++;
            // The raw buffer is sized from the whole output array plus the overhead. For example,
            // a 2048-byte array with 16 bytes of overhead needs 2064. The buffer grows but is
            // never shrunk.
            int bufferNeeded = outputTotal.length
                    + converter.getOverheadForDataInConversion(outputLength);
            if (buffer.length < bufferNeeded) {
                buffer = new byte[bufferNeeded];
            }
            // At most outputLength raw bytes are requested. The converter writes its result into
            // outputTotal starting at outputOffset.
            int gross = stream.read(buffer, 0, outputLength); // length
                                                              // desired.

            int net;
            // A result of 0 or -1 skips the converter and is returned unchanged, so end of stream
            // stays visible to the caller.
            if (gross > 0) {
                net = converter
                        .convertReadData(buffer, 0, gross, outputTotal, outputOffset);
            } else {
                net = gross; // provide what we got: 0 or -1
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, logMessage(outputTotal, outputOffset,
                        net, logicalName, counter));
            }
            return net;
        } catch (RuntimeException t) {
            logger.log(Level.SEVERE,
                    "Runtime exception during physical read or data conversion",
                    t);
            // Runtime failures are logged and rethrown as IOException with the original as cause,
            // so callers only need to handle IOException.
            IOException ex = new IOException(t.getMessage());
            ex.initCause(t);
            throw ex;
        }

    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    /**
     * Single-byte reads are not converted.
     */
    @Override
    public int read() throws IOException {
        return stream.read();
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
