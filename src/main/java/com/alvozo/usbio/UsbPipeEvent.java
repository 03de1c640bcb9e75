/*
 * Carries one pipe event, a type code from native code or UsbPipe's notificator together with the
 * pipe it came from.
 */
package com.alvozo.usbio;

public class UsbPipeEvent {

	private int mType;
	private UsbPipe mPipe;

	public final static int READ_COMPLETE = 1;
	public final static int WRITE_COMPLETE = 2;
	public final static int ERROR = 4;
	public final static int TIMEOUT = 8;
	public final static int WRITE_QUEUE_EMPTY = 16;

	protected UsbPipeEvent(int type, UsbPipe pipe) {

		mType = type;
		mPipe = pipe;
	}

	/**
	 * Each is* test compares for equality, so a type combining several of these power-of-two codes
	 * matches none of them.
	 */
	public boolean isRead() {

		return (mType == READ_COMPLETE);
	}

	public boolean isWrite() {

		return (mType == WRITE_COMPLETE);
	}

	public boolean isWriteQueueEmpty() {

		return (mType == WRITE_QUEUE_EMPTY);
	}

	public boolean isError() {

		return (mType == ERROR);
	}

	public boolean isTimeout() {

		return (mType == TIMEOUT);
	}

	public int getType() {

		return mType;
	}

	public UsbPipe getPipe() {
		
		return mPipe;
	}
}
