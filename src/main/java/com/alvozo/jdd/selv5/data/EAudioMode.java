package com.alvozo.jdd.selv5.data;

/**
 * The audio mode states.
 */
public enum EAudioMode {

	/**
	 * Audio mode not available
	 */
	NOT_AVAILABLE,

	/**
	 * Audio automatic mode
	 */
	AUTOMATIC_MODE,

	/**
	 * Audio semi-automatic mode
	 */
	SEMI_AUTOMATIC_MODE,

	/**
	 * Audio manual mode
	 */
	MANUAL_MODE;

}
