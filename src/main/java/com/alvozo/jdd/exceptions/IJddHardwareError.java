package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums of hardware errors such as
 * <code>EJddHardwareError</code>.
 */
public interface IJddHardwareError extends IJddDeviceError {
	
}
