package com.alvozo.jdd.usb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract USB input stream.<br/>
 * This is the base class for all USB input streams.
 * <br/> In the Java dialect, this class is as close as possible to an interface. 
 */
public abstract class AUSBInputStream extends InputStream {
	private static final int INITIAL_BUFFER_SIZE = 0x200;
	private ALogDataFormatter logFormatter;

	/**
	 * Creates an AUSBInputStream with the default log data formatter
	 */
	protected AUSBInputStream() {
		logFormatter = new DefaultLogDataFormatter();
	}

	/**
	 * Sets the log data formatter.<br/>
	 * By default, an instance of {@link DefaultLogDataFormatter} is installed.
	 *
	 * @param logFormatter The log data formatter for this USB input stream
	 */
	public void setLogDataFormatter(final ALogDataFormatter logFormatter) {
		this.logFormatter = logFormatter;
	}

	/**
	 * Compose a log message for the invocation with <code>data, offset,
	 * length</code> from the <code>{@link #logFormatter}</code>.
	 * <p/>
	 *
	 * @param data Data that came in from the device
	 * @param offset The offset in the data
	 * @param length The length of the data
	 * @param identification The name of the log instance, e.g."PIPE_LOG"
	 * @param logCount The counter of the log message
	 * @return The log message
	 */
	public String logMessage(
			final byte[] data,
			final int offset,
			final int length,
			final String identification,
			final int logCount) {

		// The initial capacity of 512 characters only presizes the buffer; it grows for longer
		// dumps.
		final StringBuffer field = new StringBuffer(INITIAL_BUFFER_SIZE);
		field.append(identification);
		// The header is "<identification> [<logCount>] length: <length>", and the formatter adds
		// the data after it.
		field.append(" [").append(logCount).append(']');
		field.append(" length: ").append(length);
		logFormatter.appendData(data, offset, length, field);
		// A trailing NL is needed because dumpBytes never ends its output with one.
		field.append(ALogDataFormatter.NL);
		return field.toString();
	}

	/**
	 * Closes the input stream and releases resources associated with it.
	 *
	 * @throws IOException when the InputStream cannot be closed.
	 */
	@Override public abstract void close() throws IOException;

	/**
	 * Resets a pipe
	 * When a reset has been requested, the next invocation of a
	 * read method will throw an IOException and the pipe will be reset.
	 * Of course this is used only for simulating or testing purposes.
	 */
	public abstract void resetPipe() throws IOException;

	/**
	 * Enables pipe error
	 * When this is enabled, the pipe will be deliberately stalled. 
	 * This will cause endpoint failures as configured by the next call to 
	 * {@link #resetPipe()}. Of course this is used only for simulating or
	 * testing purposes.
	 */
	public abstract void enableErrorSimulation();
}
