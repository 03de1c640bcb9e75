package com.alvozo.jdd.dfux;

/**
 * Represents an erase event.
 * 
 * 
 */
public class DfuxEraseEvent {

	/**
	 * The state of the erase process.
	 */
	private final boolean state;

	/**
	 * Constructor.
	 * 
	 * @param statePar
	 *            the state of the erase process.
	 */
	public DfuxEraseEvent(boolean statePar) {
		// The value is fixed at construction, because the class has no setter.
		state = statePar;
	}

	/**
	 * Gets the state of the erase event.
	 * 
	 * @return The state of the erase event.
	 */
	public boolean getState() {
		return (state);
	}

}
