package com.alvozo.jdd.selv5.data;

/**
 * Possible system power states
 */
public enum ESystemStatus {

	/**
	 * System is booting
	 */
	BOOTING,

	/**
	 * System is shutdown
	 */
	SHUTDOWN,

	/**
	 * Error of system power states
	 */
	ERROR,

	/**
	 * System is running
	 */
	RUNNING,

	/**
	 * System status is unknown
	 */
	UNKNOWN;
}
