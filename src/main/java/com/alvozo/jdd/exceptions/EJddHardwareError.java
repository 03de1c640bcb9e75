package com.alvozo.jdd.exceptions;

/**
 * Hardware error group. Errors of this group are carried by a
 * <code>JddHardwareErrorException</code> in case of a hardware error.<br/>
 * <br/>
 * Device-specific hardware errors can be added by further enums implementing
 * the <code>IJddHardwareError</code> interface. Do not overlap their error
 * codes with the codes of the base Jdd error groups.<br/>
 * <br/>
 * Always use a string error description in parallel with the error code for
 * throwing a Jdd Exception. <br/>
 * Example of a hardware exception carrying the error and a detailed error
 * description.
 * <code>throw new JddHardwareErrorException("mech error", EJddHardwareError.GENERAL_HARDWARE_ERROR, logger);
 * </code>
 * JddExceptions carry the integer of the deviceError, which is presented to
 * the application that caught the concrete exception. <br/>
 * <br/>
 * The error offset keeps the codes of this group apart from the other
 * groups. <br/>
 */
public enum EJddHardwareError implements IJddHardwareError {
	/** generic error */
	GENERAL_HARDWARE_ERROR(0x00);
	
	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int JDD_HARDWARE_ERROR_OFFSET = 3000;
	
	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "hw_";
	
	/**
	 * Device error code including the group offset.
	 */
	private final int deviceError;
	
	/**
	 * Configure individual error enums of the error type.
	 * 
	 * @param deviceError value of extended error itself
	 */
	EJddHardwareError(final int deviceError) {
		// GENERAL_HARDWARE_ERROR (0x00) becomes 3000. Local values must stay below 1000 to keep
		// clear of the configuration group at 4000.
		this.deviceError = deviceError + JDD_HARDWARE_ERROR_OFFSET;
	}
	
	@Override
	public int getDeviceError() {
		// JddHardwareErrorException falls back to this code when it is given no hardware error.
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// Gives e.g. "hw_general_hardware_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
	
}
