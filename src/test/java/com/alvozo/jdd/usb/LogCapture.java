/*
 * Adds a handler to the root logger that keeps each record's raw, unformatted message in a
 * synchronized list returned to the caller. Nothing here removes the handler, so it keeps
 * collecting for the rest of the run.
 */
package com.alvozo.jdd.usb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Test helper: collects the messages logged from now on. */
final class LogCapture {

	private LogCapture() {
	}

	static List<String> start() {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		Logger.getLogger("").addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				lines.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return lines;
	}
}
