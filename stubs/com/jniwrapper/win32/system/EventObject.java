/*
 * Stand-in for JNIWrapper's WinPack named event (com.jniwrapper.win32.system.EventObject): a
 * manual-reset event shared by name inside this process.
 */
package com.jniwrapper.win32.system;

import java.util.HashMap;
import java.util.Map;

public class EventObject {

	private static final Map<String, boolean[]> EVENTS = new HashMap<>();

	private final boolean[] signalled;

	public EventObject(String name) {
		synchronized (EVENTS) {
			signalled = EVENTS.computeIfAbsent(name, n -> new boolean[1]);
		}
	}

	public void waitFor() throws InterruptedException {
		synchronized (signalled) {
			while (!signalled[0]) {
				signalled.wait();
			}
		}
	}

	public void reset() {
		synchronized (signalled) {
			signalled[0] = false;
		}
	}

	public void notifyEvent() {
		synchronized (signalled) {
			signalled[0] = true;
			signalled.notifyAll();
		}
	}

	public void close() {
	}
}
