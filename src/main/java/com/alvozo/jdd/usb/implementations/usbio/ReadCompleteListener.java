package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.usbio.UsbPipeEvent;
import com.alvozo.usbio.UsbPipeListener;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The USBIO implementation has an asynchronous interface for receiving data
 * from the USB device and for the corresponding messages about finished data
 * reception. To provide a synchronous blocking receive interface a synchronous
 * listener implementing the asynchronous interface will be used.
 *
 */
class ReadCompleteListener implements UsbPipeListener {
	private final Logger logger;
	private final String logText;
	/**
	 * Guards lastEvent, eventText, eventCount and status, because the pipe callback and blocked
	 * readers run on different threads.
	 */
	private final Object syncher = new Object();
	private UsbPipeEvent lastEvent;
	private String eventText;
	private long eventCount;

	private static final int STATUS_ACTIVE = 0;
	private static final int STATUS_CLOSED = 1;
	private static final int STATUS_DETACHED = 2;
	/**
	 * Once status leaves STATUS_ACTIVE it never returns to it, so every later waitForEvent throws
	 * EOFException.
	 */
	private int status;

	/**
	 * Create new read complete listener.
	 * 
	 * @param logger
	 *            Logger instance.
	 * @param logText
	 *            Indentification text for logging.
	 */
	ReadCompleteListener(final Logger logger, final String logText) {
		this.logger = logger;
		this.logText = logText;
		this.lastEvent = null;
		eventText = "";
		status = STATUS_ACTIVE;
		eventCount = 0L;
	}

	/**
	 * Listener interface method.
	 */
	@Override
	public void pipeEvent(final UsbPipeEvent e) {
		synchronized (syncher) {
			eventCount++;
			lastEvent = e;

			// Text of the event type for logging.
			eventText = "";
			// The names are used for logging only; waitForEvent checks the raw type, where 1 is
			// READ_COMPLETE.
			switch (e.getType()) {
				case 1:
					eventText = "READ_COMPLETE";
					break;
				case 2:
					eventText = "WRITE_COMPLETE";
					break;
				case 4:
					eventText = "ERROR";
					break;
				case 8:
					eventText = "TIMEOUT";
					break;
				case 16:
					eventText = "WRITE_QUEUE_EMPTY";
					break;
				default:
					eventText = "UNKNOWN_EVENT_TYPE";
					break;
			}
			logger.log(Level.FINEST, "Event [" + eventCount + ",'" + eventText + "' received for " + logText);

			// Wakeup all waiting for events.
			syncher.notifyAll();
		}
	}

	/**
	 * Wait for next event or close of receive stream.
	 * 
	 * @throws IOException
	 *             Stream has been closed or wrong event type received.
	 */
	void waitForEvent()
		throws IOException
	{
		synchronized (syncher) {
			// Wait for next event. Ignore any interrupt.
			while (status == STATUS_ACTIVE && lastEvent == null) {
				try {
					syncher.wait();
				} catch (InterruptedException ex) {
					// Ignore interrupt.
				}
			}

			// Stream is closed?
			if (status == STATUS_CLOSED) {
				throw new EOFException("Stream closed");
			}
			// Device is no longer connected?
			if (status == STATUS_DETACHED) {
				throw new EOFException("USB device detached");
			}
			// Only read complete event expected.
			if (lastEvent.getType() != 1) {
				throw new EOFException("wrong event type received: " + eventText);
			}

			// Consumes the event so the next call blocks until a new one arrives.
			lastEvent = null;
		}
	}

	/**
	 * Indicate pipe status.
	 * 
	 * @param detached
	 *            true if USB device has been detached. false in for all other
	 *            reasons.
	 */
	void setPipeStatus(final boolean detached) {
		synchronized (syncher) {
			// Detach and close both release the waiters; only the exception message differs.
			status = detached ? STATUS_DETACHED : STATUS_CLOSED;
			syncher.notifyAll();
		}
	}

}
