/*
 * Presents a USBIO receive pipe as an InputStream. The array read first hands out bytes left in an
 * internal buffer. Otherwise it reads through readInternal, either into that buffer when the
 * request length is not a multiple of the buffer size, or straight into the caller's array.
 * readInternal repeats pipe reads until a short read or the requested length; when the pipe has
 * nothing ready it blocks on the shared ReadCompleteListener, or returns at once for available.
 * All read paths share the buffer fields, the zero-length flag and the closed and error flags, and
 * close and usbDeviceDetached wake a blocked reader through the listener.
 */
package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.AUSBInputStream;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.UsbNoMoreBufferException;
import com.alvozo.usbio.UsbPipe;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBInputStream extends AUSBInputStream {

	private final Logger logger;
	private final UsbPipe receivePipe;
	private final String logicalName;
	private final USBEndpointDescriptor endpointDescriptor;
	private final ReadCompleteListener readCompleteListener;
	/**
	 * Per-call sequence number that only tags log lines; it is incremented under countSyncher.
	 */
	private volatile int counter;
	private final Object countSyncher;
	private volatile boolean closed;
	/**
	 * Set when a readInternal call ends in a USB error, so that the next failing call logs at INFO
	 * instead of SEVERE with a stack trace.
	 */
	private volatile boolean lastReadFailed;
	private final byte[] buffer;
	private final byte[] singleByteReadBuffer = new byte[1];
	/**
	 * Number of valid bytes from the last fill of buffer; together with bufferPosition it gives
	 * the pending bytes, and a fill shorter than buffer.length counts as a short packet.
	 */
	private int bufferContentLenght;
	private int bufferPosition;
	/**
	 * Set when the pending data of a short fill was handed out exactly, so that the next read
	 * returns 0 as a simulated zero-length packet.
	 */
	private boolean readMustReturnZero;

	/**
	 * One-shot flag set by enableErrorSimulation and consumed by the next pipe read attempt.
	 */
	private volatile boolean simulateError;
	/**
	 * Cleared before every pipe read attempt and set once the pipe was reset for the current
	 * error, so resetPipe acts at most once per error.
	 */
	private volatile boolean resetPipeForLastErrorAlreadyDone;

	/**
	 * Time of the last logged occurrence of the retried error code, or -1; it is cleared on each
	 * successful pipe read and suppresses repeats within 1000 ms.
	 */
	private long lastUsbioErrCanceledTimestamp = -1;


	public USBInputStream(
			final UsbPipe receivePipe,
			final ReadCompleteListener readCompleteListener,
			final String logOrigin,
			final String logOriginExtension,
			final String logicalName,
			final int bufferSize,
			final USBEndpointDescriptor endpointDescriptor)
	{
		this.receivePipe = receivePipe;
		this.readCompleteListener = readCompleteListener;
		this.logicalName = logicalName;
		this.endpointDescriptor = endpointDescriptor;
		this.buffer = new byte[bufferSize];
		bufferContentLenght = 0;
		bufferPosition = 0;
		counter = 0;
		countSyncher = new Object();
		closed = false;
		lastReadFailed = false;

		this.simulateError = false;
		this.resetPipeForLastErrorAlreadyDone = false;

		// The logger name ends with the endpoint address in hex, so each endpoint's stream can be
		// filtered on its own.
		logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + "." + "usb"
				+ "." + logOriginExtension + "." + USBJavaNativeImplementation.LOGGER_POSTFIX_2
				+ ".USBInputStream." + DfuxUtil.toHexString(this.endpointDescriptor.getEndpointAddress() & 0xFF));
	}

	@Override
	public int read(final byte[] data, final int offset, final int length)
		throws IOException
	{
		// Rejects a request that would write past the end of data before any state changes.
		if (offset + length > data.length) {
			logger.log(Level.SEVERE, "PROGRAMMING ERROR: Illegal input parameters given: offset + length > data.length!!");
			throw new IOException("Illegal input parameters given: offset + length > data.length!!");
		}

		// The number is taken before the closed check, so even a rejected call gets a log number.
		final int localCounter;
		synchronized (countSyncher) {
			localCounter = ++counter;
		}

		// Stream closed?
		if (closed) {
			// Logging of method call.
			if (logger.isLoggable(USBFactory.LOGGER_USB_API)) {
				logger.log(
						USBFactory.LOGGER_USB_API,
						logicalName + " [" + localCounter + "] started;" + " data.length=" + data.length
						+ " offset=" + offset + " length=" + length);
			}
			logger.log(Level.SEVERE, "read called but stream already closed!");
			throw new EOFException("Input stream has been closed.");
		}

		int received = 0;
		final int availableBufferedBytes = bufferContentLenght - bufferPosition;

		// Pending bytes are served without touching the pipe; for example, 20 pending with length
		// 8 copies 8 and leaves 12.
		if (availableBufferedBytes > 0) {
			final int bytesToCopy;
			if (availableBufferedBytes <= length) {
				bytesToCopy = availableBufferedBytes;
			} else {
				bytesToCopy = length;
			}
			System.arraycopy(buffer, bufferPosition, data, offset, bytesToCopy);
			bufferPosition += bytesToCopy;
			received = bytesToCopy;

			// With a 64-byte buffer, a 20-byte fill read back as exactly 20 sets the flag, so the
			// caller sees the transfer end. A 64-byte fill may be followed by more data, so no
			// zero read is simulated, and asking for more than is pending sets no flag.
			if (availableBufferedBytes == length) {
				if (bufferContentLenght != this.buffer.length) {
					logger.log(USBFactory.LOGGER_USB_API, "Next read operation must simulate a zero-length-packet.");
					readMustReturnZero = true;
				} else {
					logger.log(USBFactory.LOGGER_USB_API, "The last internal read buffer was filled completely, so be have to read more data. Do not simulate a zero-length-packet now!");
				}
			}
			logger.log(USBFactory.LOGGER_USB_API, "Return " + received + " bytes of pending data without physical read operation.");
		} else {
			/*
			 * Simulate the reception of a zero-length packet after the
			 * buffered data of a short packet has been returned completely.
			 */
			if (readMustReturnZero) {
				readMustReturnZero = false;
				logger.log(USBFactory.LOGGER_USB_API, "Simulate zero-length-packet and return no data.");
			} else {
				// A length that is not a multiple of buffer.length goes through the internal
				// buffer; with buffer 64 and length 10, if 30 bytes arrive, 10 are copied and 20
				// stay pending.
				if (length % buffer.length != 0) {
					logger.log(USBFactory.LOGGER_USB_API,
							"Use internal buffer for read operation, because given parameters do not match the USB configuration.");
					bufferPosition = 0;
					bufferContentLenght = readInternal(buffer, bufferPosition, buffer.length, localCounter, true);
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, logMessage(buffer, bufferPosition, bufferContentLenght,
								logicalName, localCounter));
					}
					final int bytesToCopy;
					if (bufferContentLenght <= length) {
						bytesToCopy = bufferContentLenght;
					} else {
						bytesToCopy = length;
					}
					System.arraycopy(buffer, bufferPosition, data, offset, bytesToCopy);
					bufferPosition += bytesToCopy;
					received = bytesToCopy;
				} else {
					// Whole-buffer multiples, such as 128 with a 64-byte buffer, are read straight
					// into the caller's array.
					received = readInternal(data, offset, length, localCounter, true); // call internal read with blocking
				}
			}
		}

		// Return -1 when closed.
		if (closed) {
			// A close during the read turns any count into -1, the end-of-stream value.
			received = -1;
		}

		// Return number of received bytes.
		return received;
	}

	@Override
	public int available() throws IOException {
		// Pending bytes are reported without I/O; only when none are left does it try a
		// non-blocking fill of the buffer, which yields 0 if the pipe has nothing ready.
		final int availableBufferedBytes = bufferContentLenght - bufferPosition;
		if (availableBufferedBytes == 0) {
			final int localCounter;
			synchronized (countSyncher) {
				localCounter = ++counter;
			}

			bufferPosition = 0;
			bufferContentLenght = readInternal(buffer, bufferPosition, buffer.length, localCounter, false); // call internal read without blocking

			return bufferContentLenght;
		} else {
			return availableBufferedBytes;
		}
	}

	private int readInternal(
			final byte[] data,
			final int offset,
			final int length,
			final int localCounter,
			final boolean waitForData)
		throws IOException
	{
		// Logging of method call.
		if (logger.isLoggable(USBFactory.LOGGER_USB_API)) {
			logger.log(
					USBFactory.LOGGER_USB_API,
					logicalName + " [" + localCounter + "] started;" + " data.length=" + data.length
					+ " offset=" + offset + " length=" + length);
		}

		int received = 0;
		// The previous failure flag is taken and cleared, so it only affects this call's logging
		// and is set again only if this call also fails.
		final boolean localLastReadFailed = lastReadFailed;
		lastReadFailed = false;

		boolean finished = false;
		// Each pass is one pipe read attempt; a close ends the loop and the bytes received so far
		// are returned.
		while (!finished && !closed) {
			// Taking and clearing the flag here makes the simulated error fire on a single
			// attempt.
			final boolean localSimulateError = this.simulateError;
			this.simulateError = false;

			try {
				// Cleared per attempt so that a reset after a new error is not skipped because of
				// an earlier one.
				this.resetPipeForLastErrorAlreadyDone = false;

				if (localSimulateError) {
					final class SimulatedUsbException extends UsbException {
						private static final long serialVersionUID = 1L;

						SimulatedUsbException(final int error, final String message) {
							super(error, message);
						}
					}
					// This code differs from the retried code below, so a simulated error takes
					// the failure path and ends in EOFException.
					throw new SimulatedUsbException(-536870908, "Simulated read error occured!");
				}

				// Reads into the rest of the request, after the bytes already received.
				final int readLength = receivePipe.read(data, offset + received, length - received);

				this.lastUsbioErrCanceledTimestamp = -1;

				if (readLength <= 0 && received % buffer.length != 0) {
					logger.log(Level.WARNING, "UsbPipe.read() returned " + readLength + ", received so far: " + received);
				}
				received += readLength;

				// Keep reading while full packets arrive and the requested length is not reached.
				if (received >= length || readLength < buffer.length) {
					// A read shorter than buffer.length ends the transfer; with buffer 64 and
					// length 256, reads of 64, 64 and 20 finish at 148 bytes.
					finished = true;
				}

			} catch (final UsbNoMoreBufferException nmbex) {
				// Debug Output, use a non-blocking strategy for reception.
				if (received != 0) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(
								Level.FINEST,
								logicalName
								+ " [" + localCounter
								+ "] tried to read with result NoMoreBufferException;"
								+ " now read waits for more data; received so far: " + received);
					}
				}
				// Pruefe ob nicht blockiert werden soll.
				if (waitForData) {
					// Wait for event.
					try {
						// A read-complete event returns, and the loop retries the pipe read; a
						// close, a detach or another event type throws.
						readCompleteListener.waitForEvent();
					} catch (final IOException ioex) {
						// Pruefe auf beendet.
						if (closed) {
							// close sets closed before waking the listener, so its EOFException
							// ends the read normally; a detach leaves closed false, and the
							// exception reaches the caller.
							finished = true;
						} else {
							// Rethrow exception.
							throw ioex;
						}
					}
				} else {
					// Terminate, no data available without blocking.
					finished = true;
				}
			} catch (final UsbException ex) {
				if (closed) {
					logger.log(Level.SEVERE, "read called but stream already closed");
					final EOFException eofex = new EOFException("Input stream has been closed.");
					throw eofex;
				}

				// This one error code is retried rather than failing: within 1000 ms of its last
				// logged occurrence the loop retries silently, and otherwise it logs a warning and
				// retries.
				if (ex.getErrorCode() == -536805376) {
					final long now = System.currentTimeMillis();
					if (this.lastUsbioErrCanceledTimestamp != -1 && (this.lastUsbioErrCanceledTimestamp + 1000) >= now) {
						continue;
					}
					this.lastUsbioErrCanceledTimestamp = now;

					logger.log(Level.WARNING, "USB exception during " + logicalName + " [" + localCounter + "] " + ex);
				} else {
					// Mark read as failed.
					lastReadFailed = true;

					// Log exception. To avoid message spoiler these
					// are treaded different for two consecutive times.
					if (localLastReadFailed) {
						logger.log(Level.INFO, "USB exception during " + logicalName + " [" + localCounter + "] ");
					} else {
						logger.log(Level.SEVERE, "USB exception during " + logicalName + " [" + localCounter + "] ", ex);
					}

					// A simulated error leaves the pipe untouched and only marks the reset as
					// done, so a later resetPipe call does nothing.
					if (localSimulateError) {
						logger.log(Level.INFO, "(SIMULATED) USB recovery (reset pipe) successful.");
						this.resetPipeForLastErrorAlreadyDone = true;
					} else {
						// Versuche die Datenreception zu retten.
						try {
							// A failed reset is ignored here; the original error is still raised
							// as EOFException.
							resetPipe();
						} catch (final IOException e) {
						}
					}

					// throw eine EOFException, wenn die Schnittstelle nicht mehr funktioniert
					final EOFException eofex = new EOFException(ex.getMessage());
					eofex.initCause(ex);
					throw eofex;
				}
			}
		}

		// Logging of returned data.
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, logMessage(data, offset, received, logicalName, localCounter));
		}

		// Logging of successful finished method call.
		if (logger.isLoggable(USBFactory.LOGGER_USB_API)) {
			logger.log(USBFactory.LOGGER_USB_API, logicalName + " [" + localCounter + "] successful.");
		}

		// Return number of received bytes.
		return received;
	}

	/**
	 * Returns the next byte as 0 to 255, or -1 once the stream is closed; USB errors and a detach
	 * arrive as EOFException from the array read.
	 */
	@Override
	public int read()
		throws IOException
	{
		int received;
		do {
			// A zero-length packet (real or simulated) carries no byte, so read on.
			received = read(singleByteReadBuffer, 0, 1);
		} while (received == 0);
		final int data;
		if (received > 0) {
			// Make sure it is unsigned!
			data = singleByteReadBuffer[0] & 0xFF;
		} else {
			// Indicate "end of stream".
			data = -1;
		}
		// Return received data.
		return data;
	}

	/**
	 * Repeated calls do nothing. closed is set before the listener is woken, so a reader blocked
	 * in readInternal sees it and returns instead of rethrowing; the pipe is closed last.
	 */
	@Override
	public void close()
		throws IOException
	{
		// Close pipe if not already done.
		if (!closed) {
			// Log close.
			if (logger.isLoggable(USBFactory.LOGGER_USB_API)) {
				logger.log(USBFactory.LOGGER_USB_API, "Closing input stream for " + logicalName + ".");
			}

			// Mark stream as closed.
			closed = true;
			// Mark listener as closed.
			readCompleteListener.setPipeStatus(false);

			// Shutdown pipe.
			receivePipe.close();
		}
	}

	/**
	 * Wakes a blocked reader with the detached status; because closed stays false, readInternal
	 * rethrows the listener's EOFException to the caller.
	 */
	void usbDeviceDetached() {
		readCompleteListener.setPipeStatus(true);
	}

	/**
	 * Arms a single simulated error for the next pipe read attempt.
	 */
	@Override
	public void enableErrorSimulation() {
		this.simulateError = true;
	}

	/**
	 * Skipped if the pipe was already reset for the current error. The flag is set before the
	 * attempt, so a failed reset is not retried until the next read attempt clears it; a USBIO
	 * error is wrapped in IOException.
	 */
	@Override
	public void resetPipe() throws IOException {
		if (this.resetPipeForLastErrorAlreadyDone) {
			logger.log(Level.FINE, "USB recovery (reset pipe) already done.");
		} else {
			this.resetPipeForLastErrorAlreadyDone = true;

			try {
				this.receivePipe.resetPipe();
				logger.log(Level.FINE, "USB recovery (reset pipe) successful.");
			} catch (final UsbException e) {
				logger.log(Level.WARNING, "USB recovery (reset pipe) failed with error " + e.getErrorString() + ".");

				final IOException ioexc = new IOException(e.getMessage());
				ioexc.initCause(e);
				throw ioexc;
			}
		}
	}

}
