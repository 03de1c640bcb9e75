package com.alvozo.jdd.data;

/**
 * Identifies a message.
 * For every message the valid data and meaning should be defined.
 * 
 *
 */
public enum EIntercommMessage {
	/** Message is sent when there is the need to power the device down due to turning the key */
	KEY_SWITCH_SHUTDOWN,
	/** Message is sent to switch the signalling of the fan off */
	SWITCH_FAN_OFF,
	/** Message is sent to switch the signalling of the fan on */
	SWITCH_FAN_ON,
	/** When this message is received, the heads are locked within a short time */
	LOCK_HEAD, 
	/** Message indicates that head can be unlocked, but does not initial it */
	UNLOCK_HEAD,
	/** This message is sent if the head can be unlocked and is needed */
	UNLOCK_HEAD_REQUEST,
	/** Message indicates that a miscellaneous flight recorder event has been logged */
	FLIGHT_RECORDER_EVENT,
	/** Message indicates to delete last content of level 2 flight recorder */
	CASH_IN_CONFIRMED,
	/** Push safe door open and close events to JDD proxy */ 
	SAFE_DOOR_STATUS,
	/** Message to switch on or off the LED according to the status of the user switch */
	USER_SWITCH,
	/** Message to switch on or off the LED according to the status of the safe door */
	DOOR_STATUS,
	/** Message to signal the devices to power off */
	POWER_OFF,
	/** Message to switch on or off the mei interface */
	SWITCH_MEI,
	/** Message to switch inmac output on or off */
	SWITCH_SEL_OUTPUT ;
}
