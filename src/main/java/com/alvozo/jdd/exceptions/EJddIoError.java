package com.alvozo.jdd.exceptions;

/**
 * IO error group. Errors of this group are carried by a
 * <code>JddIoException</code> in case of an io error of the device. <br/>
 * Device-specific io errors can be added by further enums implementing the
 * <code>IJddIoError</code> interface. Do not overlap their error codes with
 * the codes of the base Jdd error groups.<br/>
 * Always use a string error description in parallel with the error code for
 * throwing a Jdd Exception. <br/>
 * Example of an IO exception carrying the error and a detailed error
 * description. <br/>
 * <code>throw new JddIoException(EJddIoError.GENERAL_IO_ERROR, "Error in configuration", logger);
 * </code> JddExceptions carry the integer of the deviceError, which is
 * presented to the application that caught the concrete exception. <br/>
 * <br/>
 * The error offset keeps the codes of this group apart from the other
 * groups. <br/>
 */
public enum EJddIoError implements IJddIoError {
	/** generic device error */
	GENERAL_IO_ERROR(0x00),
	
	/** crc error */
	CRC_ERROR(0x01),
	
	/** communication error */
	COMMUNICATION_ERROR(0x02),
	
	/** unsupported command error */
	CMD_NOT_SUPPORTED(0x03);

	/**
	 * Offset of the error codes of this group, keeping them apart from the
	 * codes of the other error groups.
	 */
	private static final int EJDD_IO_ERROR_OFFSET = 1000;

	/**
	 * Prefix of the error name returned by <code>getErrorName</code>.
	 */
	public static final String ERROR_KEY_HEADER = "io_";
	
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
	EJddIoError(final int deviceError) {
		// Adds 1000: GENERAL_IO_ERROR is 1000, CRC_ERROR 1001, COMMUNICATION_ERROR 1002,
		// CMD_NOT_SUPPORTED 1003. Local values must stay below 1000 to keep clear of the illegal
		// group at 2000.
		this.deviceError = deviceError + EJDD_IO_ERROR_OFFSET;
	}

	@Override
	public int getDeviceError() {
		return deviceError;
	}

	@Override
	public String getErrorName() {
		// CRC_ERROR, for example, yields "io_crc_error".
		return ERROR_KEY_HEADER + name().toLowerCase();
	}
}
