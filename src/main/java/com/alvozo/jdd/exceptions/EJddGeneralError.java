package com.alvozo.jdd.exceptions;

/**
 * General JDD error group. <code>JddException</code> uses these codes as its
 * default device error.<br/>
 * Device-specific errors can be added by further enums implementing the
 * <code>IJddDeviceError</code> interface. Do not overlap their error codes
 * with the codes of the base Jdd error groups.<br/>
 * Always use a string error description in parallel with the error code for
 * throwing a Jdd Exception. <br/>
 * JddExceptions carry the integer of the deviceError, which is presented to
 * the application that caught the concrete exception. <br/>
 * <br/>
 * The error offset keeps the codes of this group apart from the other
 * groups. <br/>
 */
public enum EJddGeneralError implements IJddDeviceError {
	
	/** no error */
	NO_ERROR(0x00),
	
	/** generic device error */
	GENERAL_ERROR(0x01);

	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int JDD_GENERAL_ERROR_OFFSET = 0;

	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "";
	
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
	EJddGeneralError(final int deviceError) {
		// The offset is zero, so codes equal the local values: NO_ERROR is 0 and GENERAL_ERROR is
		// 1. Values of 1000 and up would reach the EJddIoError range.
		this.deviceError = deviceError + JDD_GENERAL_ERROR_OFFSET;
	}

	@Override
	public int getDeviceError() {
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// The prefix is empty, so the name is just the lower-case constant, e.g. "general_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
}
