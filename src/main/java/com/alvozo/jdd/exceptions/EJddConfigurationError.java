package com.alvozo.jdd.exceptions;

/**
 * Configuration error group. Errors of this group are carried by a
 * <code>JddConfigurationException</code> when a device is misconfigured.<br/>
 * <br/>
 * Device-specific configuration errors can be added by further enums
 * implementing the <code>IJddConfigurationError</code> interface. Do not
 * overlap their error codes with the codes of the base Jdd error groups.<br/>
 * <br/>
 * Always use a string error description in parallel with the error code for
 * throwing a Jdd Exception. <br/>
 * Example of a configuration exception carrying the error and a detailed
 * error description. <br/>
 * <code> throw new JddConfigurationException(EJddConfigurationError.GENERAL_CONFIGURATION_ERROR, "device could not be initialized", null, logger);
 * </code> JddExceptions carry the integer of the deviceError, which is
 * presented to the application that caught the concrete exception. <br/>
 * <br/>
 * The error offset keeps the codes of this group apart from the other
 * groups. <br/>
 */
public enum EJddConfigurationError implements IJddConfigurationError {
	/** device was wrongly configured */
	GENERAL_CONFIGURATION_ERROR(0x00);

	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int JDD_CONFIGURATION_ERROR_OFFSET = 4000;

	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "config_";
	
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
	EJddConfigurationError(final int deviceError) {
		// Adds the group offset to the local value, so GENERAL_CONFIGURATION_ERROR (0x00) yields
		// 4000. Local values must stay below 1000, or they would reach the 5000 range of
		// EJddLogicalError.
		this.deviceError = deviceError + JDD_CONFIGURATION_ERROR_OFFSET;
	}

	@Override
	public int getDeviceError() {
		// Already includes the offset, so callers compare against the 4000-based code.
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// Yields the group prefix and the lower-case constant name, e.g.
		// "config_general_configuration_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
}
