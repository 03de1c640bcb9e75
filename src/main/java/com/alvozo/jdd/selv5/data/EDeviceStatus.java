package com.alvozo.jdd.selv5.data;

/**
 * Possible actual device status
 */
public enum EDeviceStatus {

	/**
	 * Device is operational.
	 */
	RUNNING,

	/**
	 * Device is starting.
	 */
	STARTING,

	/**
	 * Device is having hardware error.
	 */
	HARDWARE_ERROR,

	/**
	 * Device is connected.
	 */
	CONNECTED,

	/**
	 * Device is disconnected.
	 */
	DISCONNECT,

	/**
	 * Device status unknown
	 */
	UNKNOWN;

}
