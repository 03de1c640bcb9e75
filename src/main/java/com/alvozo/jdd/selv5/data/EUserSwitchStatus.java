package com.alvozo.jdd.selv5.data;

/**
 * User switch status.
 */
public enum EUserSwitchStatus {
	/**
	 * Besides ON and OFF, NOT_AVAILABLE and UNKNOWN are separate states.
	 */
	ON, OFF, NOT_AVAILABLE, UNKNOWN;
}
