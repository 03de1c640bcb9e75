package com.alvozo.jdd.usb.connection;

import com.alvozo.jdd.usb.ALogDataFormatter;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.DefaultLogDataFormatter;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.conversion.IDataOutConverter;
import com.alvozo.jdd.usb.conversion.USBConvertedOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents one USB out pipe belonging to an {@link PassiveUsbConnection} object with a defined
 * {@link UsbPipeSpecification}.
 */
public class UsbOutPipe extends AUsbOutputStream {

	private static final int INITIAL_LOG_BUFFER_SIZE = 512;

	private static final String TEXT_RETURNS = "returns";

	private static final String LOGGER_NAME = UsbOutPipe.class.getName();

	private final Logger logger;
	private final String logOrigin;
	private final PassiveUsbConnection usbConnection;
	private final UsbPipeSpecification specification;

	private final Object streamSyncher;
	private volatile EUsbPipeState state;
	private volatile AUSBOutputStream usbStream;
	private volatile USBConvertedOutputStream convertedStream;
	private volatile IDataOutConverter dataConverter;
	private volatile ALogDataFormatter logFormatter;
	private volatile int count;
	private volatile int nextErrorAtCount;

	/**
	 * Creates a new UsbOutPipe with the given parameters.
	 * 
	 * @param logOrigin
	 *            the device origin logger prefix
	 * @param usbConnection
	 *            the USB connection using this pipe
	 * @param specification
	 *            the specification of the pipe.
	 */
	UsbOutPipe(String logOrigin, PassiveUsbConnection usbConnection, UsbPipeSpecification specification) {
		this.logOrigin = logOrigin;
		this.usbConnection = usbConnection;
		this.specification = specification;

		// Inserts logOrigin after the "jdd" package segment, so each device origin has its own
		// logger subtree. For example, origin "dev1" gives
		// "com.alvozo.jdd.dev1.usb.connection.UsbOutPipe".
		this.logger = Logger.getLogger(LOGGER_NAME.replaceAll(".jdd.", ".jdd." + logOrigin + "."));

		// initialize the remaining fields
		this.state = EUsbPipeState.CLOSED;
		this.streamSyncher = new Object();
		this.usbStream = null;
		this.convertedStream = null;
		this.dataConverter = null;
		this.logFormatter = new DefaultLogDataFormatter();
		this.count = 0;
		this.nextErrorAtCount = 0;
	}

	/**
	 * Opens the USB pipe.
	 * 
	 * @param device
	 *            the USB device used for pipe access
	 * @param deviceChanged
	 *            is true if the device has changed
	 */
	void open(IUSBDevice device, boolean deviceChanged) {
		logger.log(Level.FINE, "Open pipe [logicalName=" + specification.getLogicalName() + "deviceChanged=" + deviceChanged
				+ ", device=" + device + "]");

		synchronized (streamSyncher) {
			try {
				// A new stream is created only if none exists or the device changed. Otherwise the
				// existing stream and the current state are kept.
				if (usbStream == null || deviceChanged) {
					// The mask widens the signed byte to 0..255. For example, address byte 0x81 is
					// passed as 129, not -127.
					usbStream = device.getOutputStream(0xFF & specification.getAddress(), specification.getBufferSize(),
							specification.getBufferCount(), specification.isDoReset(), specification.getLogicalName());
					usbStream.setLogDataFormatter(logFormatter);
					// A converter set before open is wrapped around the new stream here, so writes
					// go through it.
					if (dataConverter != null) {
						convertedStream = new USBConvertedOutputStream(usbStream, dataConverter, logOrigin,
								specification.getLogicalName());
					}
					state = EUsbPipeState.WORKING;
				}
			} catch (UsbException e) {
				// PIPE_ALREADY_BOUND gives BUSY and any other error gives ERROR. The exception is
				// only logged, never thrown, so callers must check getState().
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
	 * Closes this pipe.
	 */
	void closePipe() {
		logger.log(Level.FINE, "Close pipe (logicalName=" + specification.getLogicalName() + ")");

		synchronized (streamSyncher) {
			logger.log(Level.FINER, "Pipe has been used for " + count + " read operations.");
			// count restarts at zero but nextErrorAtCount is kept, so a pending simulated-error
			// target is compared against the restarted count.
			count = 0;
			state = EUsbPipeState.CLOSED;
			try {
				// When a converter stream exists, only it is closed here. usbStream is not closed
				// directly in that case.
				if (convertedStream != null) {
					convertedStream.close();
				} else if (usbStream != null) {
					usbStream.close();
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not close pipe.", e);
			}
			// Both references are cleared even if close failed, so later writes end in
			// EOFException.
			usbStream = null;
			convertedStream = null;
		}

		logger.log(Level.FINE, TEXT_RETURNS);
	}

	/**
	 * @see AUSBOutputStream#close()
	 */
	@Override
	public void close() {
		logger.log(Level.FINE, "Close");

		closePipe();

		logger.log(Level.FINE, TEXT_RETURNS);
	}

	/**
	 * Returns the specification for this {@link UsbOutPipe}
	 * 
	 * @return the specification for this {@link UsbOutPipe}
	 */
	UsbPipeSpecification getSpecification() {
		return specification;
	}

	/**
	 * Returns the current status of this pipe.
	 * 
	 * @return the current status of this pipe
	 */
	public EUsbPipeState getState() {
		return state;
	}

	/**
	 * @see AUSBOutputStream#write(int)
	 */
	@Override
	public void write(int d) throws IOException {

		int countLocal;
		AUSBOutputStream stream;

		// The count increment and the stream choice happen together under the lock, so each write
		// gets its own sequence number and a consistent stream. The write itself runs outside the
		// lock, so a slow transfer does not block open or close.
		synchronized (streamSyncher) {
			count++;
			countLocal = count;
			if (convertedStream != null) {
				stream = convertedStream;
			} else {
				stream = usbStream;
			}
		}

		// The pipe is closed or was never opened.
		if (stream == null) {
			logger.log(Level.SEVERE, "UsbOutPipe not working.");
			throw new EOFException("UsbOutPipe not working.");
		}

		// Counts start at 1 after the increment, so a nextErrorAtCount of 0 never matches.
		// Clearing it after arming makes the simulated error fire only once.
		if (countLocal == nextErrorAtCount) {
			logger.log(Level.WARNING, "Set flag for error simulation in usbStream. Next operation will fail!");
			nextErrorAtCount = 0;
			stream.enableErrorSimulation();
		}
		try {
			StringBuffer sb = new StringBuffer(INITIAL_LOG_BUFFER_SIZE);
			sb.append(specification.getLogicalName());
			sb.append(" [").append(countLocal).append(']');
			sb.append(" data: ").append(d);
			sb.append("\r\n");
			logger.log(Level.FINER, "DATA_OUT - " + sb.toString());
			stream.write(d);
		} catch (IOException io) {
			logger.log(Level.FINER, "DATA_OUT - " + specification.getLogicalName() + " [" + countLocal + "] failed.");
			// State is set and the connection is notified before rethrowing, so the caller still
			// receives the original exception.
			state = EUsbPipeState.ERROR;
			// jump to error handler and rethrow exception
			usbConnection.pipeErrorOccured(this);
			throw io;
		}
	}

	/**
	 * @see AUSBOutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] b, int offs, int len) throws IOException {
		int countLocal;
		AUSBOutputStream stream;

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
			logger.log(Level.SEVERE, "UsbOutPipe not working.");
			throw new EOFException("UsbOutPipe not working.");
		}

		if (countLocal == nextErrorAtCount) {
			logger.log(Level.WARNING, "Set flag for error simulation in usbStream. Next operation will fail!");
			nextErrorAtCount = 0;
			stream.enableErrorSimulation();
		}

		try {
			StringBuffer sb = new StringBuffer(INITIAL_LOG_BUFFER_SIZE);
			sb.append(specification.getLogicalName());
			sb.append(" [").append(countLocal).append(']');
			sb.append(" length: ").append(len);
			// Appends the len bytes starting at offs to the log line.
			logFormatter.appendData(b, offs, len, sb);
			sb.append("\r\n");
			logger.log(Level.FINER, "DATA_OUT - " + sb.toString());

			stream.write(b, offs, len);
		} catch (IOException io) {
			logger.log(Level.FINER, "DATA_OUT - " + specification.getLogicalName() + " [" + countLocal + "] failed.");
			// Same failure handling as the single-byte write.
			state = EUsbPipeState.ERROR;
			// jump to error handler and rethrow exception
			usbConnection.pipeErrorOccured(this);
			throw io;
		}
	}

	/**
	 * @see AUSBOutputStream#setLogDataFormatter(ALogDataFormatter)
	 */
	@Override
	public void setLogDataFormatter(ALogDataFormatter logDataFormatter) {
		logger.log(Level.FINE, "setLogDataFormatter [formatter=" + logDataFormatter + "]");

		synchronized (streamSyncher) {
			// The formatter is stored so that a stream created later in open() receives it as
			// well.
			this.logFormatter = logDataFormatter;
			if (usbStream != null) {
				usbStream.setLogDataFormatter(logDataFormatter);
			}
		}

		logger.log(Level.FINE, TEXT_RETURNS);
	}

	/**
	 * @see AUSBOutputStream#setDataOutConverter(IDataOutConverter)
	 */
	@Override
	public void setDataOutConverter(IDataOutConverter dataOutConverter) {
		logger.log(Level.FINE, "setDataOutConverter [dataOutConverter=" + dataOutConverter + "]");

		synchronized (streamSyncher) {
			this.dataConverter = dataOutConverter;
			if (this.dataConverter == null) {
				convertedStream = null;
			} else {
				// Wraps the current usbStream. While a converter is set, writes go through this
				// wrapper instead of usbStream.
				convertedStream = new USBConvertedOutputStream(usbStream, dataOutConverter, logOrigin,
						specification.getLogicalName());
			}
		}

		logger.log(Level.FINE, TEXT_RETURNS);
	}

	/**
	 * @see AUSBOutputStream#toString()
	 */
	@Override
	public String toString() {
		return "UsbOutPipe [stream=" + (convertedStream != null ? convertedStream : usbStream) + ", usbConnection="
				+ usbConnection + ", specification=" + specification + ", status=" + state + "]";
	}

	/**
	 * Sets the next simulated error for a running device.
	 * 
	 * @param val
	 *            the next simulated error for a running device. 0 = no error, val > 0: countDown for next error.
	 *            The current value is taken into account.
	 */
	public void setNextSimulatedError(int val) {
		synchronized (streamSyncher) {
			// ensure that value is read/written while synchronized!
			int countLocal = count;
			// val > 0 arms the failure for write number count + val. For example, count 10 and val
			// 3 enables simulation just before write 13. Negative values are ignored and leave the
			// current setting unchanged.
			if (val > 0) {
				nextErrorAtCount = countLocal + val;
				logger.log(Level.WARNING, "Enabling next simulated error for '" + specification.getLogicalName()
						+ "' during write operation with count=" + nextErrorAtCount);
			} else if (val == 0) {
				nextErrorAtCount = 0;
				logger.log(Level.WARNING, "Error simulation deactivated for '" + specification.getLogicalName() + "'");
			}
		}
	}

	/**
	 * Reset this pipe.
	 * 
	 * @throws IOException
	 *             if the pipe is not working or the reset fails
	 */
	public void resetPipe() throws IOException {
		logger.log(Level.FINE, "Reset pipe (logicalName=" + specification.getLogicalName() + ")");

		// The volatile field is read once, so the null check and the reset use the same
		// stream.
		AUSBOutputStream stream = usbStream;
		if (stream == null) {
			logger.log(Level.SEVERE, "UsbInPipe not working.");
			throw new EOFException("UsbInPipe not working.");
		}

		stream.resetPipe();
		// Reached only if the reset did not throw. Otherwise the state is left as it was.
		this.state = EUsbPipeState.WORKING;
	}
}
