/*
 * Launcher for the USB programs on the USB simulation layer (-Dcom.alvozo.jdd.usb=test), for a
 * machine without the boards: it attaches simulated SEL boards (SimulatedSelBoard) and calls the
 * program's own main. "USBFactory" lists them; "UsbLogger [file]" starts the logger, then attaches
 * and detaches a board so that its file shows both, and keeps logging until stopped.
 */
package com.alvozo.stubs;

import java.util.Arrays;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.tools.UsbLogger;

public final class SimulatedUsbLauncher {

	private SimulatedUsbLauncher() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !("USBFactory".equals(args[0]) || "UsbLogger".equals(args[0]))) {
			System.err.println("usage: SimulatedUsbLauncher USBFactory | UsbLogger [file]");
			System.exit(2);
		}
		System.setProperty("com.alvozo.jdd.usb", "test");
		String[] programArgs = Arrays.copyOfRange(args, 1, args.length);
		new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIMCTM").attach();
		if ("USBFactory".equals(args[0])) {
			new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIMPS").attach();
			USBFactory.main(programArgs);
			return;
		}
		Thread logger = new Thread(() -> UsbLogger.main(programArgs), "UsbLogger");
		logger.start();
		Thread.sleep(1000);
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIMPS");
		board.attach();
		Thread.sleep(500);
		board.detach();
		logger.join();
	}
}
