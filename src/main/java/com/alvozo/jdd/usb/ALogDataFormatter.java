package com.alvozo.jdd.usb;

/**
 * USB log data formatter interface.<br/> This is the base class for all log data formatter. <br/> In
 * the Java dialect, this class is as close as possible to an interface.
 */
public abstract class ALogDataFormatter {

	protected static final int DEFAULT_MAXIMUM_HEAD_LOGLINES = 2;
	protected static final int DEFAULT_MAXIMUM_TAIL_LOGLINES = 2;
	private static final int HIGHEST_PRINTABLE_CHARACTER_0X80 = 0x80;
	private static final int LOWEST_PRINTABLE_CHARACTER_0X20 = 0x20;
	/**
	 * Lowercase digits, so dumps show "ab" rather than "AB".
	 */
	private static final char[] HEX_CHARS = {

			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final int MAX_BYTES_PER_LINE = 48;
	public static final String NL = "\r\n";

	/**
	 * Appends the data to the log buffer.<br/> When the data can be decoded and if the
	 * <code>logBuffer</code> is not empty, it may be necessary to append a <code>NL</code>.
	 *
	 * @param data
	 *            A byte array with the formatted data
	 * @param offset
	 *            The offset in the data buffer
	 * @param length
	 *            The number of bytes in the data buffer
	 * @param logBuffer
	 *            The log buffer
	 */
	public abstract void appendData(
			byte[] data,
			int offset,
			int length,
			StringBuffer logBuffer);

	/**
	 * Appends the data to the log buffer - and returns a request id if available.<br/> When the
	 * data can be decoded and if the <code>logBuffer</code> is not empty, it may be necessary to
	 * append a <code>NL</code>.
	 *
	 * @param data
	 *            A byte array with the formatted data
	 * @param offset
	 *            The offset in the data buffer
	 * @param length
	 *            The number of bytes in the data buffer
	 * @param logBuffer
	 *            The log buffer
	 * @return the - if available - the request id of the logged message when it can be parsed out
	 *         of the log message. This can be done by a factory that can read other information
	 *         then only the data which is handed over in the shared buffer.<br>
	 *         {@code -1} on parser errors or unparseable messages
	 */
	public int appendDataAndReturnRequestId(
			final byte[] data,
			final int offset,
			final int length,
			final StringBuffer logBuffer) {
		appendData(data, offset, length, logBuffer);
		// This default cannot parse a request id and always returns -1; subclasses that can parse
		// one override it.
		return -1;
	}

	/**
	 * Dump a number of bytes to the given string buffer. <br/> This shared implementation will <ul>
	 * <li>Dump at most 2 lines at the beginning and at the end of the buffer</li> <li>not add a
	 * new-line character at the end</li> </ul>
	 *
	 * @param data
	 *            The buffer containing the data to be dumped
	 * @param offset
	 *            The offset of the first byte to dump
	 * @param length
	 *            The number of bytes to dump
	 * @param field
	 *            The <code>StringBuffer</code> we're writing to
	 * @param hexDataIntro
	 *            The prefix at the beginning of the line
	 */
	protected static void dumpBytes(
			final byte[] data,
			final int offset,
			final int length,
			final StringBuffer field,
			final String hexDataIntro) {
		dumpBytes(
			data,
			offset,
			length,
			field,
			hexDataIntro,
			DEFAULT_MAXIMUM_HEAD_LOGLINES,
			DEFAULT_MAXIMUM_TAIL_LOGLINES);
	}

	/**
	 * Dump a number of bytes to the given string buffer. <br/> This shared implementation will <ul>
	 * <li>Dump at most the given number of lines at the beginning and at the end of the buffer</li>
	 * <li>not add a new-line character at the end</li> </ul>
	 *
	 * @param data
	 *            The buffer containing the data to be dumped
	 * @param offset
	 *            The offset of the first byte to dump
	 * @param length
	 *            The number of bytes to dump
	 * @param field
	 *            The <code>StringBuffer</code> we're writing to
	 * @param hexDataIntro
	 *            The prefix at the beginning of the line
	 * @param maximumHeadLogLines
	 *            The maximum number of log lines written to the head
	 * @param maximumTailLogLines
	 *            The maximum number of log lines written to the tail
	 */
	protected static void dumpBytes(
			final byte[] data,
			final int offset,
			final int length,
			final StringBuffer field,
			final String hexDataIntro,
			final int maximumHeadLogLines,
			final int maximumTailLogLines) {
		// The dump starts on a new line after the caller's header and never ends with NL; callers
		// append the final NL themselves.
		field.append(NL);
		// Bad arguments produce a diagnostic line instead of an exception.
		if (data == null || offset < 0 || length < 0) {
			field.append(hexDataIntro);
			field.append(" *** invalid buffer:");
			field.append(" data:").append(data == null ? "null" : "data");
			field.append(" offset:").append(offset);
			field.append(" length:").append(length);
			return;
		}
		if (length == 0) {
			field.append(hexDataIntro);
			field.append(" is empty");
			return;
		}
		int addr = offset;
		int nextBytes;
		int lineNumber = 1;
		boolean linesSkipped = false;
		int byteCnt = length;
		while (byteCnt > 0) {
			nextBytes = byteCnt;
			if (nextBytes > MAX_BYTES_PER_LINE) {
				nextBytes = MAX_BYTES_PER_LINE;
			}
			// skip output if the count total lines is greater then maximum head and maximum tail lines
			if (lineNumber <= maximumHeadLogLines || byteCnt <= maximumTailLogLines * MAX_BYTES_PER_LINE) {
				field.append(hexDataIntro);
				field.append(' ');
				// The address is the absolute array index, starting at offset, and only its low 16
				// bits are shown as four hex digits.
				field.append(HEX_CHARS[addr >> 12 & 0x0f]);
				field.append(HEX_CHARS[addr >> 8 & 0x0f]);
				field.append(HEX_CHARS[addr >> 4 & 0x0f]);
				field.append(HEX_CHARS[addr & 0x0f]);
				field.append(' ');
				// The data.length bound truncates output when offset+length runs past the array,
				// instead of throwing.
				for (int i = addr; i < addr + nextBytes && i < data.length; i++) {
					// The mask drops the sign extension of negative bytes, e.g. (byte)0xF3 >> 4 is
					// -1, and & 0x0f gives 'f'.
					field.append(HEX_CHARS[data[i] >> 4 & 0x0f]);
					field.append(HEX_CHARS[data[i] & 0x0f]);
				}
				field.append(NL);
				field.append(hexDataIntro);
				field.append("      ");
				for (int i = addr; i < addr + nextBytes && i < data.length; i++) {
					int next = (data[i] & 0x00FF);
					// Only 0x21..0x7f are shown as characters; space, control bytes and bytes 0x80
					// and above appear as '.'.
					if (next > LOWEST_PRINTABLE_CHARACTER_0X20 && next < HIGHEST_PRINTABLE_CHARACTER_0X80) {
						field.append(' ').append((char) next);
					} else {
						field.append(" .");
					}
				}
				// NL is written only between lines, so the last printed line has none.
				if (byteCnt > nextBytes) {
					field.append(NL);
				}
			}
			else {
				//  skipping output
				if (lineNumber > maximumHeadLogLines && !linesSkipped) {
					//  start skipping output
					field.append(hexDataIntro);
					field.append(" **** ------------------------------------------------------------------------------------------------");
					field.append(NL);
					field.append(hexDataIntro);
					field.append("      ---------     DATA SKIPPED     -----------------------------------------------------------------");
					field.append(NL);
					linesSkipped = true;
				}
			}
			addr += nextBytes;
			byteCnt -= nextBytes;
			lineNumber++;
		}
	}
}
