package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums of illegal context errors such as
 * <code>EJddIllegalError</code>.
 */
public interface IJddIllegalError extends IJddDeviceError {
	
}
