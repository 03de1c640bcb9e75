package com.alvozo.jdd.selv5.cscw;

/**
 * The AsyncOpenThread is responsible for asynchronously connecting to the SelV5 device.
 */
public class AsyncOpenThread implements Runnable {

	private CscW32Handler cscwHandler = CscW32Handler.getInstance();

	public void execute() {
		// The lock covers only the thread start. connectSel runs later on the new thread, outside
		// this block.
		synchronized (cscwHandler) {
			Thread selThread = new Thread(this);
			selThread.start();
		}
	}
	
	public void run() {
		cscwHandler.connectSel();
	}
}
