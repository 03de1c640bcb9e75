package com.alvozo.jdd.usb;

/**
 * This class is the implementation of the default hex log data filter.
 */
public class DefaultLogDataFormatter extends ALogDataFormatter {

	private final int maximumNumberOfHeadLogLines;
	private final int maximumNumberOfTailLogLines;

	/**
	 * Uses 2 head lines and 2 tail lines of 48 bytes each.
	 */
	public DefaultLogDataFormatter() {
		this.maximumNumberOfHeadLogLines = DEFAULT_MAXIMUM_HEAD_LOGLINES;
		this.maximumNumberOfTailLogLines = DEFAULT_MAXIMUM_TAIL_LOGLINES;
	}

	/**
	 * Creates a log filter with the given maximum number of log lines taken from the head of the
	 * log and the default number of log lines taken from the tail.
	 *
	 * @param maximumNumberOfHeadLogLines The maximum number of log lines written to the head
	 */
	public DefaultLogDataFormatter(final int maximumNumberOfHeadLogLines) {
		// A head count of 0 skips every line until the remaining bytes fit into the tail lines.
		this.maximumNumberOfHeadLogLines = maximumNumberOfHeadLogLines;
		this.maximumNumberOfTailLogLines = DEFAULT_MAXIMUM_TAIL_LOGLINES;
	}

	/**
	 * Creates a log filter with the given maximum number of log lines, taken from both ends of the
	 * log.
	 *
	 * @param maximumNumberOfHeadLogLines The maximum number of log lines written to the head
	 * @param maximumNumberOfTailLogLines The maximum number of log lines written to the tail
	 */
	public DefaultLogDataFormatter(final int maximumNumberOfHeadLogLines, final int maximumNumberOfTailLogLines) {
		this.maximumNumberOfHeadLogLines = maximumNumberOfHeadLogLines;
		this.maximumNumberOfTailLogLines = maximumNumberOfTailLogLines;
	}

	/**
	 * The annotation applies to appendData below, even though the Javadoc comes after it.
	 */
	@Override

	/**
	 * Appends a hex dump of the given buffer to the log buffer
	 *
	 * @param data
	 *            The buffer with the data to be written
	 * @param offset
	 *            The offset in the data buffer
	 * @param length
	 *            The number of bytes to write
	 * @param logBuffer
	 *            The buffer where the data shall be written
	 */
	public void appendData(final byte[] data, final int offset, final int length, final StringBuffer logBuffer) {
		// Every dump line is prefixed with "DATA:", and the head and tail limits are taken from
		// this instance.
		dumpBytes(data, offset, length, logBuffer, "DATA:", maximumNumberOfHeadLogLines, maximumNumberOfTailLogLines);
	}

}
