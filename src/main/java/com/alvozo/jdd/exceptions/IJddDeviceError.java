package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums defining the device error codes.
 * See also <code>EJddGeneralError</code>.
 */
public interface IJddDeviceError {
	/**
	 * @return device error code of this error, including the offset of its
	 *         error group.
	 */
	int getDeviceError();
	
	/**
	 * @return error name made of the group prefix and the lower-case enum name.
	 */
	String getErrorName();
}
