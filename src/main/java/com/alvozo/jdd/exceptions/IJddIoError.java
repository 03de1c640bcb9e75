package com.alvozo.jdd.exceptions;

/**
 * Interface to be implemented by enums of io errors such as
 * <code>EJddIoError</code>.
 */
public interface IJddIoError extends IJddDeviceError {
	
}
