/*
 * Reads data from a USB device input endpoint, optionally through a data converter, and adds
 * logging, call counting, error reporting and a retry handshake. open obtains a stream from the
 * IUSBDevice, and the read and available calls use the converted stream when one exists, otherwise
 * the raw stream. A failed read marks the pipe as ERROR and reports it to the
 * PassiveUsbConnection. If retries are configured, the read then waits on readRetrySyncher until
 * resetPipe grants a retry, resetPipe or closePipe aborts it, or the wait times out. Two monitors
 * split the shared state: streamSyncher guards the stream fields and the operation counter, and
 * readRetrySyncher guards the retry flags. setNextSimulatedError injects one failing or delayed
 * read for testing.
 */
package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.ALogDataFormatter;
import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.DefaultLogDataFormatter;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.conversion.IDataInConverter;
import com.alvozo.jdd.usb.conversion.USBConvertedInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbInPipe extends AUsbInputStream {

    /**
     * Read once per instance from the "usbRewriteRecovery" system property and false unless it is
     * set to "true". When true, read(byte[],int,int) drops a block whose request id repeats the
     * previous one and reads again.
     */
    final boolean usbRewriteRecovery = Boolean.parseBoolean(System.getProperty("usbRewriteRecovery", "false"));
    /**
     * Request id of the last accepted block in rewrite-recovery mode; -1 until the first block.
     * Only ids greater than zero are checked against it.
     */
    private volatile int lastRequestId = -1;

    private static final int INITIAL_LOG_BUFFER_SIZE = 512;
    private static final String TEXT_RETURNS = "returns";
    /**
     * Base logger name; the constructor splices logOrigin into it.
     */
    private static final String LOGGER_NAME = UsbInPipe.class.getName();

    private final Logger logger;
    private final String logOrigin;
    private final PassiveUsbConnection usbConnection;
    private final UsbPipeSpecification specification;

    /**
     * Used for synchronisation of accesses to wrapping/unwrapping stream object
     * and usbstream
     */
    private final Object streamSyncher;

    /**
     * Used for synchronisation of accesses to Retry functionality
     */
    private final Object readRetrySyncher;
    /**
     * True while a failed read waits for permission to retry. resetPipe and closePipe signal the
     * reader only while this is set, so a grant or abort given when no reader waits is not stored.
     */
    private boolean readWaitsForRetryGranted;
    /**
     * Set by a successful resetPipe; the waiting reader consumes it and clears it to false, so
     * each grant permits one retry.
     */
    private boolean readRetryGranted;
    /**
     * Set by a failed resetPipe, or by closePipe while the connection is disconnected; the waiting
     * reader consumes and clears it in the same way.
     */
    private boolean readRetryAborted;
    /**
     * Maximum retries allowed within one read call; 0 (the default) or a negative value disables
     * waiting for retries.
     */
    private int readRetryMaxCount;
    /**
     * Longest time in milliseconds that a failed read waits for a grant or an abort before giving
     * up.
     */
    private int readMaximumWaitTimeForRetryGranted;

    /**
     * Written by open, closePipe, resetPipe and the failing read paths without a common lock; it
     * is volatile so getState sees the latest value.
     */
    private volatile EUsbPipeState state;
    private volatile AUSBInputStream usbStream;
    private volatile USBConvertedInputStream convertedStream;
    private volatile IDataInConverter dataConverter;
    private volatile ALogDataFormatter logFormatter;
    /**
     * Incremented under streamSyncher by every available and read call and by every granted retry,
     * and reset to 0 by closePipe. The value numbers the log lines and is matched against
     * nextErrorAtCount.
     */
    private volatile int count;
    /**
     * Counter value at which a read turns on the stream's error simulation. Because count is
     * incremented before the comparison, the value 0 never matches and so means no simulated error
     * is pending.
     */
    private volatile int nextErrorAtCount;
    /**
     * Delay in milliseconds for the next read, set by setNextSimulatedError; 0 means no delay.
     */
    private volatile int readDelay;
    private boolean ignoreErrors; //if true the pipe is not marked as "ERROR" and pipe errors are not reported to the connection.

    /**
     * @param logOrigin - is part of the {@link Logger} name for this instance.
     * It is inserted after the ".jdd." part of the class name.
     * @param usbConnection
     * @param specification
     */
    UsbInPipe(String logOrigin, PassiveUsbConnection usbConnection, UsbPipeSpecification specification) {
        this.logOrigin = logOrigin;
        this.usbConnection = usbConnection;
        this.specification = specification;
        this.ignoreErrors = false;
        // Inserts logOrigin after ".jdd.": with logOrigin "x" the name becomes
        // "com.alvozo.jdd.x.usb.connection.UsbInPipe".
        logger = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.", ".jdd." + logOrigin + "."));
        // A new pipe starts CLOSED and has no stream, so reads throw EOFException until open
        // succeeds.
        state = EUsbPipeState.CLOSED;

        this.streamSyncher = new Object();
        this.readRetrySyncher = new Object();
        this.readWaitsForRetryGranted = false;
        this.readRetryGranted = false;
        this.readRetryAborted = false;
        // Default wait time; it has no effect until configureReadRetries sets a positive retry
        // count.
        this.readMaximumWaitTimeForRetryGranted = 10000; // 10 seconds

        this.readRetryMaxCount = 0;
        usbStream = null;
        convertedStream = null;
        dataConverter = null;
        // A default formatter is set so that read(byte[],int,int) can log data before
        // setLogDataFormatter is called.
        logFormatter = new DefaultLogDataFormatter();
        count = 0;
        nextErrorAtCount = 0;
    }

    /**
     * Opens the pipe for communication with the device. If the device has
     * changed or no stream exists yet, a new stream is created
     *
     * @param device
     * @param deviceChanged
     */
    void open(IUSBDevice device, boolean deviceChanged) {
        logger.log(Level.FINE, "Open pipe [logicalName=" + specification.getLogicalName() + "deviceChanged=" + deviceChanged + ", device=" + device + "]");
        synchronized (streamSyncher) {
            try {
                // With an existing stream and an unchanged device, the stream is reused and the
                // state is left as it is.
                if (usbStream != null && !deviceChanged) {
                    logger.log(Level.FINE, "open performed without creation of a new input stream!");
                } else {
                    // 0xFF keeps only the low eight bits of the address, so a sign-extended 0x81
                    // (-127) is passed as 129.
                    usbStream = device.getInputStream(0xFF & specification.getAddress(), specification.getBufferSize(), specification.getBufferCount(), specification.isDoReset(), specification.getLogicalName());
                    // The raw stream gets the same formatter as the pipe, so data logged by both
                    // uses one format.
                    usbStream.setLogDataFormatter(logFormatter);
                    if (dataConverter != null) {
                        // A converter set earlier is applied to the new stream, because the old
                        // wrapper refers to the previous stream.
                        convertedStream = new USBConvertedInputStream(usbStream, dataConverter, logOrigin, specification.getLogicalName());
                    }
                    state = EUsbPipeState.WORKING;
                }
            } catch (UsbException e) {
                // The exception is not rethrown; callers learn the outcome only from getState,
                // which is BUSY when another user holds the pipe and ERROR for any other failure.
                switch (e.getError()) {
                    case PIPE_ALREADY_BOUND:
                        state = EUsbPipeState.BUSY;
                        break;

                    default:
                        state = EUsbPipeState.ERROR;
                        break;
                }
                logger.log(Level.FINE, "USB pipe opened in state " + state + ". Reason: " + e.getMessage());
            }
        }
        logger.log(Level.FINE, TEXT_RETURNS);
    }

    /**
     * Closes the pipe
     */
    void closePipe() {
        logger.log(Level.FINE, "Close pipe (logicalName=" + specification.getLogicalName() + ")");

        // Inform possibly waiting read operation
        synchronized (readRetrySyncher) {
            // A waiting reader is aborted only when retries are enabled, it is actually waiting,
            // and the connection reports DISCONNECTED. Otherwise it keeps waiting for a grant or
            // its timeout. This is done before the stream is dropped, so the reader wakes
            // promptly.
            if (readRetryMaxCount > 0
                    && readWaitsForRetryGranted
                    && usbConnection.getStatus().getState() == EUsbConnectionState.DISCONNECTED) {
                logger.log(Level.WARNING, "Inform waiting read operation: readRetryAborted = true");
                readRetryAborted = true;
                readRetrySyncher.notifyAll();
            }
        }

        synchronized (streamSyncher) {
            logger.log(Level.FINER, "Pipe has been used for " + count + " read operations.");
            count = 0;

            // The state is set to CLOSED before closing, so it is CLOSED even if close throws.
            state = EUsbPipeState.CLOSED;
            try {
                // Only the outer stream is closed here: the converted stream if there is one,
                // otherwise the raw one.
                if (convertedStream != null) {
                    convertedStream.close();
                } else if (usbStream != null) {
                    usbStream.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not close pipe.", e);
            }
            // Clearing both references makes later calls throw EOFException, and makes a read that
            // is waiting or delayed see a changed stream and stop retrying.
            usbStream = null;
            convertedStream = null;
        }

        logger.log(Level.FINE, TEXT_RETURNS);
    }

    @Override
    public void close() {
        logger.log(Level.FINE, "Close");

        // Delegates to closePipe, so closing through the InputStream API also aborts a waiting
        // reader under the same conditions.
        closePipe();
        logger.log(Level.FINE, TEXT_RETURNS);
    }

    /**
     * Method for specification of a pipe.
     *
     * @return the {@link UsbPipeSpecification} used to configure the pipe.
     */
    UsbPipeSpecification getSpecification() {
        return specification;
    }

    public EUsbPipeState getState() {
        return state;
    }

    /*************************************************************************/
    /*************************************************************************/
    /*                                                                       */
    /*                  __ __ __ __ __ __ __ __ __ __ __ __                  */
    /*                  Implementation of abstract methods                   */
    /*                                                                       */
    /*************************************************************************/
    /*************************************************************************/
    @Override
    public int available() throws IOException {
        int countLocal;
        AUSBInputStream stream;
        synchronized (streamSyncher) {
            // available also advances the counter, so it uses up operation numbers that
            // setNextSimulatedError counts toward.
            count++;
            countLocal = count;
            if (convertedStream != null) {
                stream = convertedStream;
            } else {
                stream = usbStream;
            }
        }

        // The stream is taken as a snapshot under the lock and used outside it. A null snapshot
        // means the pipe was never opened or has been closed.
        if (stream == null) {
            logger.log(Level.SEVERE, "UsbInPipe not working.");
            throw new EOFException("UsbInPipe not working.");
        }

        try {
            int pending = stream.available();

            StringBuffer sb = new StringBuffer(INITIAL_LOG_BUFFER_SIZE);
            sb.append(specification.getLogicalName());
            sb.append(" [").append(countLocal).append(']');
            sb.append(" pending: ").append(pending);
            sb.append("\r\n");
            logger.log(Level.FINER, "DATA_PENDING - " + sb.toString());

            return pending;
        } catch (IOException e) {
            logger.log(Level.FINER, "DATA_PENDING - " + specification.getLogicalName() + " [" + countLocal + "] failed.");

            // Unlike the read paths, this reports the error regardless of ignoreErrors and never
            // retries; the exception is rethrown unchanged.
            state = EUsbPipeState.ERROR;
            usbConnection.pipeErrorOccured(this);
            throw e;
        }
    }

    @Override
    public int read() throws IOException {
        int countLocal;
        AUSBInputStream stream;
        // The stream is taken as a snapshot once. All later checks compare the current stream with
        // this reference to detect a close or reopen during the call.
        synchronized (streamSyncher) {
            count++;
            countLocal = count;
            if (convertedStream != null) {
                stream = convertedStream;
            } else {
                stream = usbStream;
            }
        }

        if (stream == null) {
            logger.log(Level.SEVERE, "UsbInPipe not working.");
            throw new EOFException("UsbInPipe not working.");
        }

        // One-shot trigger: the stream is told to fail its next operation, and nextErrorAtCount is
        // reset so later reads are unaffected.
        if (countLocal == nextErrorAtCount) {
            logger.log(Level.WARNING, "Set flag for error simulation in usbStream. Next operation will fail!");
            nextErrorAtCount = 0;
            stream.enableErrorSimulation();
        }

        // The simulated delay polls every 200 ms until it ends or the stream has changed. For
        // example, 3000 ms means about 15 polls. A notifyAll from resetPipe or closePipe only cuts
        // one poll short. Interrupts are swallowed.
        if (readDelay > 0) {
            logger.log(Level.WARNING, "Error simulation delays the current read operation for " + readDelay + "ms!");
            synchronized (readRetrySyncher) {
                long now = System.currentTimeMillis();
                long timeOutTimeStamp = now + readDelay;

                boolean delayAborted = false;

                while (!delayAborted && now < timeOutTimeStamp) {
                    try {
                        readRetrySyncher.wait(200);
                    } catch (InterruptedException ie) {
                    }
                    synchronized (streamSyncher) {
                        AUSBInputStream streamTmp;
                        if (convertedStream != null) {
                            streamTmp = convertedStream;
                        } else {
                            streamTmp = usbStream;
                        }
                        if (streamTmp != stream) {
                            delayAborted = true;
                            logger.log(Level.WARNING, "Error simulation delay aborted!");
                        }
                    }
                    now = System.currentTimeMillis();
                }
            }
            // Only one read is delayed; the value is cleared whether the delay ran out or was
            // aborted.
            readDelay = 0;
        }

        int data = -1;
        boolean done = false;
        int usedRetries = 0;
        // Loops until the stream returns a value. Each pass after a failure needs a granted retry,
        // otherwise the exception leaves the loop.
        while (!done) {
            try {
                data = stream.read();
                done = true;

                StringBuffer sb = new StringBuffer(INITIAL_LOG_BUFFER_SIZE);
                sb.append(specification.getLogicalName());
                sb.append(" [").append(countLocal).append(']');
                sb.append(" data: ").append(data);
                sb.append("\r\n");
                logger.log(Level.FINER, "DATA_IN - " + sb.toString());
            } catch (IOException e) {
                logger.log(Level.FINER, "DATA_IN - " + specification.getLogicalName() + " [" + countLocal + "] failed.");

                // Check if a retry is suppressed because a disconnect has changed
                // the stream
                boolean suppressRetry = false;
                synchronized (streamSyncher) {
                    AUSBInputStream streamTmp;
                    if (convertedStream != null) {
                        streamTmp = convertedStream;
                    } else {
                        streamTmp = usbStream;
                    }
                    if (streamTmp != stream) {
                        suppressRetry = true;
                    }
                }

                // Signal to other threads that this read operation waits
                // for permission to perform a retry
                synchronized (readRetrySyncher) {
                    // Registration happens only while retries remain, so resetPipe signals only
                    // readers that will actually wait.
                    if (readRetryMaxCount > 0 && usedRetries < readRetryMaxCount) {
                        if (suppressRetry) {
                            logger.log(Level.WARNING, "Read operation failed and retry is suppressed because of already changed USB stream.");
                        } else {
                            logger.log(Level.WARNING, "Read operation waits for permission to perform a retry.");
                            readWaitsForRetryGranted = true;
                        }
                    }
                }

                // Set pipe to an error state
                // and report that to usb connection listener
                if (!ignoreErrors) {
                    state = EUsbPipeState.ERROR;
                    usbConnection.pipeErrorOccured(this);
                }

                // Wait for permission to perform a read retry
                boolean allowRetry = false;
                boolean abortRetry = false;
                synchronized (readRetrySyncher) {
                    // The loop absorbs spurious wakeups and interrupts. The remaining time stays
                    // positive because the loop condition requires now < timeoutTimeStamp.
                    if (!suppressRetry && readRetryMaxCount > 0 && usedRetries < readRetryMaxCount) {
                        long now = System.currentTimeMillis();
                        long timeoutTimeStamp = now + readMaximumWaitTimeForRetryGranted;

                        while (!readRetryGranted && !readRetryAborted && now < timeoutTimeStamp) {
                            try {
                                readRetrySyncher.wait(timeoutTimeStamp - now);
                            } catch (InterruptedException ie) {
                            }
                            now = System.currentTimeMillis();
                        }
                        readWaitsForRetryGranted = false;

                        // Both flags are consumed and cleared, so a stale grant or abort cannot
                        // affect the next failure. The waiting flag is cleared first, so late
                        // resetPipe calls no longer signal.
                        allowRetry = readRetryGranted;
                        readRetryGranted = false;
                        abortRetry = readRetryAborted;
                        readRetryAborted = false;

                        // Log the outcome of the wait for permission
                        if (allowRetry) {
                            logger.log(Level.WARNING, "Retry granted.");
                        } else if (abortRetry) {
                            logger.log(Level.WARNING, "Retry aborted.");
                        } else {
                            logger.log(Level.WARNING, "Retry not granted.");
                        }
                        // Wakes any other thread waiting on this monitor, for example a delayed
                        // read polling the same monitor.
                        readRetrySyncher.notifyAll();
                    }
                }

                if (allowRetry) {
                    // Retries are counted per read call. For example, with a maximum of 2, a third
                    // failure in the same call skips the wait and rethrows.
                    usedRetries++;

                    // Perform a retry
                    // if the stream has not changed in state Retry
                    synchronized (streamSyncher) {
                        // A retry takes a new operation number, so its log line is told apart from
                        // the failed attempt.
                        count++;
                        countLocal = count;
                        AUSBInputStream streamTmp;
                        if (convertedStream != null) {
                            streamTmp = convertedStream;
                        } else {
                            streamTmp = usbStream;
                        }
                        if (streamTmp != stream) {
                            logger.log(Level.WARNING, "Retry granted, but the USB stream has changed. Probably the device is or was disconnected.");
                            // The original exception is rethrown; the pipe state stays ERROR
                            // unless ignoreErrors is set.
                            throw e;
                        }
                    }
                } else {
                    throw e;
                }
            }
        }

        return data;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException {
        int countLocal;
        AUSBInputStream stream;
        synchronized (streamSyncher) {
            count++;
            countLocal = count;
            if (convertedStream != null) {
                stream = convertedStream;
            } else {
                stream = usbStream;
            }
        }

        if (stream == null) {
            logger.log(Level.SEVERE, "UsbInPipe not working.");
            throw new EOFException("UsbInPipe not working.");
        }

        // Same one-shot error trigger and delay handling as in read(), applied to block reads.
        if (countLocal == nextErrorAtCount) {
            logger.log(Level.WARNING, "Set flag for error simulation in usbStream. Next operation will fail!");
            nextErrorAtCount = 0;
            stream.enableErrorSimulation();
        }

        if (readDelay > 0) {
            logger.log(Level.WARNING, "Error simulation delays the current read operation for " + readDelay + "ms!");
            synchronized (readRetrySyncher) {
                long now = System.currentTimeMillis();
                long timeOutTimeStamp = now + readDelay;

                boolean delayAborted = false;

                while (!delayAborted && now < timeOutTimeStamp) {
                    try {
                        readRetrySyncher.wait(200);
                    } catch (InterruptedException ie) {
                    }
                    synchronized (streamSyncher) {
                        AUSBInputStream streamTmp;
                        if (convertedStream != null) {
                            streamTmp = convertedStream;
                        } else {
                            streamTmp = usbStream;
                        }
                        if (streamTmp != stream) {
                            delayAborted = true;
                            logger.log(Level.WARNING, "Error simulation delay aborted!");
                        }
                    }
                    now = System.currentTimeMillis();
                }
            }
            readDelay = 0;
        }

        int bytesRead = -1;
        boolean done = false;
        int usedRetries = 0;
        while (!done) {
            try {
                // Only bytesRead is recorded as the result; a rejected duplicate block is
                // overwritten by the next read into the same range.
                bytesRead = stream.read(data, offset, length);
                done = true;

                StringBuffer sb = new StringBuffer(INITIAL_LOG_BUFFER_SIZE);
                sb.append(specification.getLogicalName());
                sb.append(" [").append(countLocal).append(']');
                sb.append(" length: ").append(length);
                if (usbRewriteRecovery) {
                    // The formatter logs the block and extracts its request id. For example, ids 7
                    // then 7 cause the second block to be rejected; 7 then 8 are both accepted.
                    int requestId = logFormatter.appendDataAndReturnRequestId(data, offset, bytesRead, sb);
                    if (requestId > 0 && requestId == lastRequestId) {
                        logger.warning("rejecting double received id: " + requestId);
                        // A rejected duplicate repeats the read without using a retry, and it does
                        // not go through the retry handshake.
                        done = false;
                    } else {
                        // Ids of 0 or below are stored too, but never cause a rejection.
                        lastRequestId = requestId;
                    }
                } else {
                    logFormatter.appendData(data, offset, bytesRead, sb);
                }
                sb.append("\r\n");
                logger.log(Level.FINER, "DATA_IN - " + sb.toString());
            } catch (IOException e) {
                logger.log(Level.FINER, "DATA_IN - " + specification.getLogicalName() + " [" + countLocal + "] failed.");

                // Check if a retry is suppressed because a disconnect has changed
                // the stream
                boolean suppressRetry = false;
                synchronized (streamSyncher) {
                    AUSBInputStream streamTmp;
                    if (convertedStream != null) {
                        streamTmp = convertedStream;
                    } else {
                        streamTmp = usbStream;
                    }
                    if (streamTmp != stream) {
                        suppressRetry = true;
                    }
                }

                // Signal to other threads that this read operation waits
                // for permission to perform a retry
                synchronized (readRetrySyncher) {
                    if (readRetryMaxCount > 0 && usedRetries < readRetryMaxCount) {
                        if (suppressRetry) {
                            logger.log(Level.WARNING, "Read operation failed and retry is suppressed because of already changed USB stream.");
                        } else {
                            logger.log(Level.WARNING, "Read operation waits for permission to perform a retry.");
                            readWaitsForRetryGranted = true;
                        }
                    }
                }

                // Set pipe to an error state
                // and report that to usb connection listener
                if (!ignoreErrors) {
                    state = EUsbPipeState.ERROR;
                    usbConnection.pipeErrorOccured(this);
                }

                // Wait for permission to perform a read retry
                boolean allowRetry = false;
                boolean abortRetry = false;
                synchronized (readRetrySyncher) {
                    if (!suppressRetry && readRetryMaxCount > 0 && usedRetries < readRetryMaxCount) {
                        long now = System.currentTimeMillis();
                        long timeoutTimeStamp = now + readMaximumWaitTimeForRetryGranted;

                        while (!readRetryGranted && !readRetryAborted && now < timeoutTimeStamp) {
                            try {
                                readRetrySyncher.wait(timeoutTimeStamp - now);
                            } catch (InterruptedException ie) {
                            }
                            now = System.currentTimeMillis();
                        }
                        readWaitsForRetryGranted = false;

                        allowRetry = readRetryGranted;
                        readRetryGranted = false;
                        abortRetry = readRetryAborted;
                        readRetryAborted = false;

                        // Log the outcome of the wait for permission
                        if (allowRetry) {
                            logger.log(Level.WARNING, "Retry granted.");
                        } else if (abortRetry) {
                            logger.log(Level.WARNING, "Retry aborted.");
                        } else {
                            logger.log(Level.WARNING, "Retry not granted.");
                        }
                        readRetrySyncher.notifyAll();
                    }
                }

                if (allowRetry) {
                    usedRetries++;

                    // Perform a retry
                    // if the stream has not changed in state Retry
                    synchronized (streamSyncher) {
                        count++;
                        countLocal = count;
                        AUSBInputStream streamTmp;
                        if (convertedStream != null) {
                            streamTmp = convertedStream;
                        } else {
                            streamTmp = usbStream;
                        }
                        if (streamTmp != stream) {
                            logger.log(Level.WARNING, "Retry granted, but the USB stream has changed. Probably the device is or was disconnected.");
                            throw e;
                        }
                    }
                } else {
                    throw e;
                }
            }
        }

        return bytesRead;
    }

    @Override
    public void setLogDataFormatter(ALogDataFormatter formatter) {
        logger.log(Level.FINE, "setLogDataFormatter [formatter=" + formatter + "]");
        synchronized (streamSyncher) {
            // Only the raw stream is updated; the field keeps the formatter for streams created by
            // later open calls.
            logFormatter = formatter;
            if (usbStream != null) {
                usbStream.setLogDataFormatter(formatter);
            }
        }
        logger.log(Level.FINE, TEXT_RETURNS);
    }

    @Override
    public void setDataInConverter(IDataInConverter dataInConverter) {
        logger.log(Level.FINE, "setDataInConverter [dataInConverter=" + dataInConverter + "]");
        synchronized (streamSyncher) {
            dataConverter = dataInConverter;
            // Passing null removes the wrapper, and later reads go to the raw stream directly.
            if (dataConverter == null) {
                convertedStream = null;
            } else {
                // The wrapper is built around the current usbStream; a later open that creates a
                // new stream rebuilds it from dataConverter.
                convertedStream = new USBConvertedInputStream(usbStream, dataInConverter, logOrigin, specification.getLogicalName());
            }
        }
        logger.log(Level.FINE, TEXT_RETURNS);
    }

    /*************************************************************************/
    /*************************************************************************/
    /*                                                                       */
    /*                        __ __ __ __ __ __ __ __                        */
    /*                    Override Object.toString()                         */
    /*                                                                       */
    /*************************************************************************/
    /*************************************************************************/
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UsbInPipe [");
        // Reads the volatile fields without taking streamSyncher, so the text may mix values from
        // a concurrent open or close.
        builder.append("stream=").append(convertedStream != null ? convertedStream : usbStream);
        builder.append(", usbConnection=").append(usbConnection);
        builder.append(", specification=").append(specification);
        builder.append(", status=").append(state);
        builder.append("]");

        return builder.toString();
    }

    /*************************************************************************/
    /*************************************************************************/
    /*                                                                       */
    /*  __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ __ */
    /*           hook for JDD test functionality ONLY                        */
    /*                                                                       */
    /*************************************************************************/
    /*************************************************************************/
    /**
     * enables error simulation in USB communication as configurated by
     * parameters
     *
     * @param val denotes a number of subsequent USB read operations to be allowed
     * before the next read will fail; 0 deactivates the error simulation.
     * val > 100000 -> the next read is delayed by (val - 100000) * 1000 ms
     */
    public void setNextSimulatedError(int val) {
        synchronized (streamSyncher) {
            int countLocal = count;

            // Example: 100003 sets a 3000 ms delay for the next read and does not schedule a
            // failure. Here val becomes 1 only for the logged count.
            if (val > 100000) {
                readDelay = (val - 100000) * 1000;
                val = 1;
                logger.log(Level.WARNING, "Delaying physical access on '" + specification.getLogicalName() + "' during read operation with count=" + (countLocal + val));
            } else if (val > 0) {
                // Example: with count at 10 and val 3, the operation numbered 13 fails. Calls to
                // available count toward this number too.
                nextErrorAtCount = countLocal + val;
                logger.log(Level.WARNING, "Enabling next simulated error for '" + specification.getLogicalName() + "' during read operation with count=" + nextErrorAtCount);
            } else if (val == 0) {
                nextErrorAtCount = 0;
                // Negative values fall through every branch and change nothing.
                logger.log(Level.WARNING, "Error simulation deactivated for '" + specification.getLogicalName() + "'");
            }
        }
    }

    /**
     * Sets if read errors should be ignored (pipe is not marked as "ERROR" and
     * read errors are not reported to the connection). A pipe already in an
     * error state is not changed. @see {@link UsbInPipe#resetPipe()}
     *
     * @param setting the ignoreErrors to set
     */
    public void setIgnoreErrors(boolean setting) {
        // Affects only the two read methods; available still marks ERROR and reports failures.
        this.ignoreErrors = setting;
    }

    /**
     * resets the pipe and sets the state of the pipe to {@link
     * EUsbPipeState#WORKING} if this was successful, or {@link
     * EUsbPipeState#ERROR} if it was not successful.
     *
     * @throws java.io.IOException if the Pipe is not Working.
     */
    public void resetPipe() throws IOException {
        logger.log(Level.FINE, "Reset pipe (logicalName=" + specification.getLogicalName() + ")");
        // Resets the raw stream even when a converted stream is in use, and reads the field
        // without taking streamSyncher.
        AUSBInputStream stream = usbStream;

        if (stream == null) {
            logger.log(Level.SEVERE, "UsbInPipe not working.");
            throw new EOFException("UsbInPipe not working.");
        }

        try {
            // A failed reset is not rethrown; it only leaves the state at ERROR. Only a missing
            // stream makes this method throw.
            stream.resetPipe();
            state = EUsbPipeState.WORKING;
        } catch (IOException e) {
            state = EUsbPipeState.ERROR;
        }

        // Inform possibly waiting read operation
        synchronized (readRetrySyncher) {
            // Sends a grant after a successful reset or an abort after a failed one, but only to a
            // reader that has registered as waiting. Otherwise the outcome is visible only through
            // getState.
            if (readRetryMaxCount > 0 && readWaitsForRetryGranted) {
                if (state == EUsbPipeState.WORKING) {
                    logger.log(Level.WARNING, "Inform waiting read operation: reset pipe successful -> readRetryGranted = true");
                    readRetryGranted = true;
                    readRetrySyncher.notifyAll();
                } else {
                    logger.log(Level.WARNING, "Inform waiting read operation: reset pipe failed -> readRetryAborted = true");
                    readRetryAborted = true;
                    readRetrySyncher.notifyAll();
                }
            }
        }
    }

    /**
     * Method for configuration the recovery abilities of the input channel
     * (stream) for this usb pipe. This configuration allows the abitlity to
     * restore a non-working pipe (stream) in reader thread during a waiting
     * read or following read operation(s).
     * <p>
     * To have a simple configuration, the maximum retry count and the wait
     * timeout is set instead of enabeling and disabeling the feature.
     * <p>
     * The following example is a typical use (show a possible retry condiguration):
     * <code><pre>
     * // Retry maximum 5 times in case a read operation fails, but wait maximum 5000 milliseconds
     * //   for permission to reopen the stream using resetPipe()
     * configureReadRetries(5, 5000);
     * </pre></code>
     *
     * @param newReadRetryMaxCount This variable specifies the number of read
     * operations which can perform a read retry (restoring using resetPipe()).
     * @param newReadMaximumWaitTimeForRetryGranted This variable specifies the
     * time for the waiting reader in milliseconds.
     */
    public void configureReadRetries(int newReadRetryMaxCount,
            int newReadMaximumWaitTimeForRetryGranted) {
        // Applies to reads that fail after this call. Both values are plain fields written without
        // readRetrySyncher, while readers check them under that monitor.
        this.readRetryMaxCount = newReadRetryMaxCount;
        this.readMaximumWaitTimeForRetryGranted = newReadMaximumWaitTimeForRetryGranted;
    }
}
