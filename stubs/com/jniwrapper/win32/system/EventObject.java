/*
 * Stand-in for JNIWrapper's WinPack named event (com.jniwrapper.win32.system.EventObject): a
 * Windows named event becomes a POSIX named semaphore of the same name, called through JNA, so
 * that a native library (the CSCWSEL stand-in) can signal it too. waitFor takes one signal, reset
 * takes the rest, notifyEvent gives one.
 */
package com.jniwrapper.win32.system;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class EventObject {

	interface Semaphores extends Library {
		Semaphores C = Native.load("c", Semaphores.class);

		Pointer sem_open(String name, int oflag, Object... modeAndValue);

		int sem_wait(Pointer sem);

		int sem_trywait(Pointer sem);

		int sem_post(Pointer sem);

		int sem_close(Pointer sem);
	}

	private static final int O_CREAT = 0100;

	private final Pointer semaphore;

	public EventObject(String name) {
		semaphore = Semaphores.C.sem_open("/" + name, O_CREAT, 0600, 0);
	}

	public void waitFor() throws InterruptedException {
		Semaphores.C.sem_wait(semaphore);
	}

	public void reset() {
		while (Semaphores.C.sem_trywait(semaphore) == 0) {
			// takes the signals left
		}
	}

	public void notifyEvent() {
		Semaphores.C.sem_post(semaphore);
	}

	public void close() {
		Semaphores.C.sem_close(semaphore);
	}
}
