package com.alvozo.jdd.selv5.data;

/**
 * Possible door position
 */
public enum EDoorPosition {

	/**
	 * The door is open.
	 */
	OPEN,

	/**
	 * The door is closed.
	 */
	CLOSED,

	/**
	 * The door is locked.
	 */
	LOCKED,

	/**
	 * The door is unlocked.
	 */
	UNLOCKED,

	/**
	 * The door status is unknown.
	 */
	UNKNOWN;
}
