package com.alvozo.jdd.selv5.data;

/**
 * This enumeration models different types of shutters available for the SelV5 workstation.
 */
public enum EShutterType {
	/**
	 * CRS shutter
	 */
	CRS,

	/**
	 * ATS shutter for the intake slot
	 */
	ATS_IN,

	/**
	 * ATS shutter for the output slot
	 */
	ATS_OUT,

	/**
	 * Terminal shutter A
	 */
	TERMINAL_A,

	/**
	 * Terminal shutter B
	 */
	TERMINAL_B,

	/**
	 * Shutter for the sheet transport
	 */
	SHEET_TRANSPORT,

	/**
	 * Shutter for the coin transport
	 */
	COIN_TRANSPORT,

	/**
	 * Cable coded shutter
	 */
	CABLE_CODED,

	/**
	 * Unknown shutter type
	 */
	UNKNOWN;
}
