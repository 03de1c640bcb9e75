package com.alvozo.jdd.exceptions;

/**
 * Illegal context error group. Errors of this group are carried by a
 * <code>JddIllegalException</code> in case of an illegal use or context.<br/>
 * <br/>
 * Device-specific errors can be added by further enums implementing the
 * <code>IJddIllegalError</code> interface. Do not overlap their error codes
 * with the codes of the base Jdd error groups.<br/>
 * <br/>
 * Always use a string error description in parallel with the error code for
 * throwing a Jdd Exception. <br/>
 * Example of an illegal context exception carrying the error and a detailed
 * error description. <br/>
 * <code>throw new JddIllegalException(EJddIllegalError.GENERAL_ILLEGAL_ERROR, null, "Illegal user", logger);
 * </code> JddExceptions carry the integer of the deviceError, which is
 * presented to the application that caught the concrete exception. <br/>
 * <br/>
 * The error offset keeps the codes of this group apart from the other
 * groups. <br/>
 */
public enum EJddIllegalError implements IJddIllegalError {
	/** generic illegal error */
	GENERAL_ILLEGAL_ERROR(0x00);

	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int JDD_ILLEGAL_ERROR_OFFSET = 2000;
	
	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "context_";
	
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
	EJddIllegalError(final int deviceError) {
		// GENERAL_ILLEGAL_ERROR (0x00) becomes 2000. Local values must stay below 1000 to keep
		// clear of the hardware group at 3000.
		this.deviceError = deviceError + JDD_ILLEGAL_ERROR_OFFSET;
	}

	@Override
	public int getDeviceError() {
		// JddIllegalException uses this as its device error, also in the constructors that take no
		// explicit error.
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// Gives e.g. "context_general_illegal_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
}
