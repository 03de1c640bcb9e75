package com.alvozo.jdd.selv5.data;

/**
 * {@link SelCapabilities} holds the sound and keyboard capabilities.
 */
public class SelCapabilities {

	/**
	 * Both flags are fixed at construction, and the object holds no other state.
	 */
	private final boolean hasSound;
	private final boolean hasKeyboard;

	/**
	 * CTOR.
	 * 
	 * @param hasSound
	 *            <b>true</b> if sound capabilities are available.
	 * @param hasKeyboard
	 *            <b>true</b> if keyboard is installed.
	 */
	public SelCapabilities(final boolean hasSound, final boolean hasKeyboard) {
		this.hasSound = hasSound;
		this.hasKeyboard = hasKeyboard;
	}

	/** Returns <b>true</b> if sound capabilities are available, otherwise <b>false</b>. */
	public boolean hasSound() {
		return this.hasSound;
	}

	/** Returns <b>true</b> if keyboard is installed, otherwise <b>false</b>. */
	public boolean hasKeyboard() {
		return this.hasKeyboard;
	}

	@Override
	public String toString() {
		// Example output: "SelCapabilities[hasSound = true hasKeyboard = false]".
		final StringBuffer buffer = new StringBuffer();
		buffer.append("SelCapabilities[");
		buffer.append("hasSound = ").append(this.hasSound);
		buffer.append(" hasKeyboard = ").append(this.hasKeyboard);
		buffer.append("]");
		return buffer.toString();
	}
}
