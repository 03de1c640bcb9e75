package com.alvozo.jdd;

/**
 * Registered on a device through IJddDevice2.addClaimReleaseListener.
 */
public interface IClaimReleaseListener {

	/**
	 * Asks the listener whether a claim is possible.
	 * 
	 * @return true if a claim is possible, false otherwise.
	 */
	boolean isClaimPossible();

	/**
	 * Called by the device wrapper when the device is released.
	 */
	void deviceReleased();

}
