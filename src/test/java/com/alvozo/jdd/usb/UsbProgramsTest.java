/*
 * Runs the two USB command-line programs through SimulatedUsbLauncher and checks their output. The
 * device listing is read from log messages caught by LogCapture, and the logger's attach and
 * detach lines from the file it writes.
 */
package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alvozo.stubs.SimulatedUsbLauncher;

/** USBFactory.main and UsbLogger.main, started as the README starts them. */
class UsbProgramsTest {

	@TempDir
	Path dir;

	@Test
	void usbFactoryListsDevicesAndUsbLoggerWritesAttachAndDetach() throws Exception {
		// Capture starts before the program runs, so its messages are collected.
		List<String> lines = LogCapture.start();
		SimulatedUsbLauncher.main(new String[] { "USBFactory" });
		assertTrue(lines.contains("number of found devices: 2"), lines.toString());
		assertTrue(lines.contains("Device: vid_0aa7 pid_4530"));
		assertTrue(lines.contains("0x03: SIMPS"));
		assertTrue(lines.contains("0x82: $MOD$ 200101 1050 sel_board.frm"));

		Path log = dir.resolve("usb.log");
		// The logger runs on a daemon thread, so a main that doesn't return can't hold up the
		// test. The file is polled up to 100 times at 50 ms until the detach line appears, and is
		// read only once it exists.
		Thread logger = new Thread(() -> {
			try {
				SimulatedUsbLauncher.main(new String[] { "UsbLogger", log.toString() });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		logger.setDaemon(true);
		logger.start();
		String text = "";
		for (int i = 0; i < 100 && !text.contains("DEVICE DETACHED"); i++) {
			Thread.sleep(50);
			text = Files.exists(log) ? Files.readString(log) : "";
		}
		assertTrue(text.contains("<< DEVICE ATTACHED: 0x0aa7-0x4530-SIMPS-MI_00"), text);
		assertTrue(text.contains(">> DEVICE DETACHED: 0x0aa7-0x4530-SIMPS-MI_00"), text);
	}
}
