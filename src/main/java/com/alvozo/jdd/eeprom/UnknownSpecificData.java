package com.alvozo.jdd.eeprom;

/**
 * Represents a data object found in device specific data.
 */
public class UnknownSpecificData extends ADeviceSpecificData {

	private static final long serialVersionUID = -3381444303969303021L;

	/**
	 * Creates a new instance.
	 * 
	 * @param identifier
	 *            the identifier of the data set, see {@link #getIdentifier()}
	 * @param contentIn
	 *            the data content itself
	 */
	public UnknownSpecificData(final short identifier, final byte[] contentIn) {
		// The identifier and content go to the superclass as given; this class adds no fields or
		// decoding of its own.
		super(identifier, contentIn);

	}

}
