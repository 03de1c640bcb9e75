package com.alvozo.jdd.selv5.data;

/**
 * Determines motor status states.
 */
public enum EMotorStatus {

	/**
	 * Motor is not initialized.
	 */
	NOT_INITIALIZED,

	/**
	 * Motor is blocked.
	 */
	BLOCKED,

	/**
	 * Motor is rotating.
	 */
	ROTATING,

	/**
	 * Motor is stopped.
	 */
	STOPPED,

	/**
	 * Motor has an invalid clock.
	 */
	INVALID_CLOCK;
}
