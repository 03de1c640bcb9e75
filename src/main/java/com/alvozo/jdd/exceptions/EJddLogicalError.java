package com.alvozo.jdd.exceptions;

/**
 * Logical error group. Errors of this group are carried by a
 * <code>JddLogicalErrorException</code> in case of a programmatic error.
 * <p/>
 * Device-specific logical errors can be added by further enums implementing
 * the <code>IJddLogicalError</code> interface. Do not overlap their error
 * codes with the codes of the base Jdd error groups.
 */
public enum EJddLogicalError implements IJddLogicalError {
	/** generic logical error */
	GENERAL_LOGICAL_ERROR(0x00);

	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int JDD_LOGICAL_ERROR_OFFSET = 5000;
	
	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "logical_";
	
	/**
	 * Device error code including the group offset.
	 */
	private final int deviceError;

	/**
	 * Configure individual error enums of the error type.
	 * 
	 * @param deviceError
	 *            value of extended error itself
	 */
	EJddLogicalError(final int deviceError) {
		// GENERAL_LOGICAL_ERROR (0x00) becomes 5000, the highest offset among these groups.
		this.deviceError = deviceError + JDD_LOGICAL_ERROR_OFFSET;
	}

	@Override
	public int getDeviceError() {
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// Gives e.g. "logical_general_logical_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
}
