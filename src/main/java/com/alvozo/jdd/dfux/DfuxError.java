package com.alvozo.jdd.dfux;

/**
 * The errors and exceptions.
 * 
 */
public enum DfuxError {
	/**
	 * Constant names form the message keys in DfuxException.getMessageKey(), so renaming one
	 * changes its key. The STATUS_ERR constants are selected from device status codes in
	 * DfuxException.toDfuxException(DfuxStatus).
	 */
	GENERAL_ERROR,

	// USB error
	IO_ERROR,

	// generic download error.
	DEVICE_NOT_FOUND, DEVICE_IS_NOT_DOWNLOAD_CAPABLE, DEVICE_IS_NOT_UPLOAD_CAPABLE, OPENING_FIRMWARE_FILE, READING_FIRMWARE_FILE, WRITING_FIRMWARE_FILE,

	// file corrupted
	CORRUPT_FIRMWARE_FILE, FALSE_SPEC_VERSION, NO_VALID_DFU_SIGNATURE, SUFFIX_HAS_NOT_RIGHT_SIZE, VID_DOES_NOT_MATCH, PID_DOES_NOT_MATCH, FALSE_DESCRIPTOR_TYPE, INSUFFICIENT_MEMORY,

	// device corrupted
	DEVICE_DOES_NOT_SUPPORT_DFU, DEVICE_NOT_READY_FOR_DOWNLOAD, DEVICE_NOT_READY_FOR_UPLOAD, DEVICE_IS_PERMANENT_BUSY, CANNOT_START_TRANSFER,

	// not a dfu interface.
	INVALID_INTERFACE_DESCRIPTOR,

	// Dfu Status errors
	/**
	 * Status after upload / download fault: target.
	 */
	STATUS_ERR_TARGET,
	/**
	 * Status after upload / download fault: file.
	 */
	STATUS_ERR_FILE,
	/**
	 * Status after upload / download fault: write.
	 */
	STATUS_ERR_WRITE,
	/**
	 * Status after upload / download fault: erase.
	 */
	STATUS_ERR_ERASE,
	/**
	 * Status after upload / download fault: check erased.
	 */
	STATUS_ERR_CHECK_ERASED,
	/**
	 * Status after upload / download fault: programming.
	 */
	STATUS_ERR_PROG,
	/**
	 * Status after upload / download fault: verify.
	 */
	STATUS_ERR_VERIFY,
	/**
	 * Status after upload / download fault: address.
	 */
	STATUS_ERR_ADDRESS,
	/**
	 * Status after upload / download fault: not done.
	 */
	STATUS_ERR_NOTDONE,
	/**
	 * Status after upload / download fault: firmware.
	 */
	STATUS_ERR_FIRMWARE,
	/**
	 * Status after upload / download fault: vendor.
	 */
	STATUS_ERR_VENDOR,
	/**
	 * Status after upload / download fault: usbr.
	 */
	STATUS_ERR_USBR,
	/**
	 * Status after upload / download fault: por.
	 */
	STATUS_ERR_POR,
	/**
	 * Status after upload / download fault: unknown.
	 */
	STATUS_ERR_UNKNOWN,
	/**
	 * Status after upload / download fault: stalled packet.
	 */
	STATUS_ERR_STALLEDPKT,
	/**
	 * Status after upload / download: Data not properly stored in target.
	 */
	STATUS_ERR_NOTPROOFED
}
