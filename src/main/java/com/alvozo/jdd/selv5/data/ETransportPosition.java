package com.alvozo.jdd.selv5.data;

/**
 * This enumeration specifies the possible states of the sheet transport.
 */
public enum ETransportPosition {
	/**
	 * Transport status is unknown
	 */
	UNDEFINED,

	/**
	 * No sheet is in the sheet transport unit.
	 */
	FREE,

	/**
	 * Transport is in start position.
	 */
	START_POSITION,

	/**
	 * Transport is in mid position.
	 */
	MID_POSITION,

	/**
	 * Transport is in end position.
	 */
	END_POSITION,

	/**
	 * Transport is in present position.
	 */
	PRESENT_POSITION,

	/**
	 * Sheet in transport is too short.
	 */
	TO_SHORT,

	/**
	 * A jam occurred in the sheet transport.
	 */
	JAM,

	/**
	 * Sheet is at a bad angle.
	 */
	BAD_ANGLE;
}
