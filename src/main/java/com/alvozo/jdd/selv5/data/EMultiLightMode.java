package com.alvozo.jdd.selv5.data;

/**
 * CmD for the multi light modes.
 */
public enum EMultiLightMode {

	/**
	 * The light runs inwards, slow
	 */
	INWARDS_SLOW(0x0a),

	/**
	 * The light runs inwards, medium speed
	 */
	INWARDS_MEDIUM(0x0b),

	/**
	 * The light runs inwards, fast
	 */
	INWARDS_FAST(0x0c),

	/**
	 * The light runs outwards, slow
	 */
	OUTWARDS_SLOW(0x14),

	/**
	 * The light runs outwards, medium speed
	 */
	OUTWARDS_MEDIUM(0x15),

	/**
	 * The light runs outwards, fast
	 */
	OUTWARDS_FAST(0x16),

	/**
	 * The light flashes synchronously, slow
	 */
	SYNCHRON_SLOW(0x1e),

	/**
	 * The light flashes synchronously, medium speed
	 */
	SYNCHRON_MEDIUM(0x1f),

	/**
	 * The light flashes synchronously, fast
	 */
	SYNCHRON_FAST(0x20),

	/**
	 * The light is on
	 */
	CONSTANT_ON(0x28),

	/**
	 * The light is off
	 */
	CONSTANT_OFF(0x32),

	/**
	 * The light mode is stopped
	 */
	STOP(0x00),
	
	/**
	 * This value is returned to indicate an unknown mode name
	 */
	NOT_INITIALIZED(0x63);

	/**
	 * Every code is at most 0x63, so it fits in a byte without a sign change.
	 */
	private final int c_Mode;

	/**
	 * Constructor for object initialization.
	 * 
	 * @param mode
	 *            The mode as integer
	 */
	private EMultiLightMode(final int mode) {
		c_Mode = mode;

	}

	/**
	 * Methode to get an Object of the light mode with an ID String.
	 * 
	 * @param szMode
	 *            The mode ID as string
	 * @return The light mode name
	 */
	public static EMultiLightMode getMode(final String szMode) {
		// Matching ignores case, so "stop" and "STOP" both give STOP. An unknown name gives
		// NOT_INITIALIZED, and null throws NullPointerException.
		for (final EMultiLightMode element : values()) {
			if (element.name().compareToIgnoreCase(szMode) == 0) {
				return element;
			}
		}
		return NOT_INITIALIZED;
	}

	/**
	 * Getter for multi CmD of the light.
	 * 
	 * @return The CmD of the light as byte
	 */
	public byte getCMode() {
		return (byte) (c_Mode & 0xFF);
	}

	/**
	 * Returns a CmD (byte) for a mode enum.
	 * 
	 * @param mode
	 *            The light mode
	 * @return The CmD of the light as byte
	 */
	public static byte getCModeOfMode(final EMultiLightMode mode) {
		// Only mode itself matches, so this returns the same byte as mode.getCMode(). A null mode
		// throws NullPointerException.
		for (final EMultiLightMode element : values()) {
			if (element.compareTo(mode) == 0) {
				return element.getCMode();
			}
		}
		return 0x0;
	}
	
	/**
	 * Gives the mode of a CModeId.
	 * 
	 * @param cModeId
	 *            The mode ID
	 * @return The mode of cModeId
	 */
	public static EMultiLightMode getModeOfCMode(final int cModeId) {
		// Unlike getMode, a code with no match returns null, not NOT_INITIALIZED. The code 0x63
		// returns NOT_INITIALIZED.
		for (final EMultiLightMode element : values()) {
			if (element.c_Mode == cModeId) {
				return element;
			}
		}
		return null;
	}
}
