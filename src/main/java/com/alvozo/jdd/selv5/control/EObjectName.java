/*
 * Names controlled objects: shutters, safe-door switches, audio, alarm, system, sheet transport
 * and MLC32.
 */
package com.alvozo.jdd.selv5.control;

public enum EObjectName {
	CRS_SHUTTER,
	ATS_SHUTTER,
	ATS_SAFEDOOR_SWITCH,
	CCDM_SAFEDOOR_SWITCH,
	MEI_CRS_SHUTTER,
	MEI_CCDM_SHUTTER,
    MEI_TERMINAL_SHUTTER_A,
    MEI_TERMINAL_SHUTTER_B,
	AUDIO,
	ALARM,
	SYSTEM,
	SHEET_TRANSPORT,
	MLC32
}
