package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums of logical errors such as
 * <code>EJddLogicalError</code>.
 */
public interface IJddLogicalError extends IJddDeviceError {
	
}
