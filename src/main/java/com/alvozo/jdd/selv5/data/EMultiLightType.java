package com.alvozo.jdd.selv5.data;

/**
 * The existing types of multi lights.
 */
public enum EMultiLightType {

	/**
	 * Label lights of devices
	 */
	LABEL_LIGHT,

	/**
	 * Perimeter lights
	 */
	PERIMETER_LIGHT,

	/**
	 * Motion lights
	 */
	MOTION_LIGHT,

	/**
	 * Undefined light type
	 */
	UNDEFINED;
}
