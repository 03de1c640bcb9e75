package com.alvozo.jdd.selv5.data;

/**
 * CmD for the shutter state.
 */
public enum EShutterPosition {

	/**
	 * Not initialized
	 */
	NOT_INITIALIZED,

	/**
	 * Shutter is closed and locked.
	 */
	LOCKED,

	/**
	 * The shutter is closed.
	 */
	CLOSED,

	/**
	 * The shutter position is undefined.
	 */
	UNDEFINED,

	/**
	 * The shutter is open.
	 */
	OPENED,

	/**
	 * The shutter is in invalid position.
	 */
	INVALID;
}
