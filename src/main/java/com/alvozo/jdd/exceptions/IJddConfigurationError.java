package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums of configuration errors such as
 * <code>EJddConfigurationError</code>.
 */
public interface IJddConfigurationError extends IJddDeviceError {
	
}
