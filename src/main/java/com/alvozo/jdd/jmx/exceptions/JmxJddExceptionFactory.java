/*
 * Converts exceptions from com.alvozo.jdd.exceptions into their JMX counterparts. Each method
 * copies the message, cause, device error code, device error message and data, plus the subtype's
 * specific error object where the target class has one. The methods are static and keep no state,
 * so the caller picks the method that matches the type it caught. Calling the general method
 * yields a plain JmxJddException with no type-specific field. Whether a copied field survives
 * later serialization depends on the target class's writeObject, not on this factory.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddException;
import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIllegalUserException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.exceptions.JddLogicalErrorException;
import com.alvozo.jdd.exceptions.JddNotClaimedException;

public class JmxJddExceptionFactory 
{
	public static JmxJddException createJmxJddException( JddException e)
	{
		// The original cause is passed through unchanged, so the new exception's cause is e's
		// cause, not e itself; e is not part of the resulting chain.
		return new JmxJddException(e.getMessage(), 
				                   e.getCause(), 
				                   e.getDeviceError(), 
				                   e.getDeviceErrorMessage(), 
				                   e.getData());
	}
	
    public static JmxJddHardwareErrorException createJmxJddHardwareErrorException( JddHardwareErrorException e)
    {
    	// The hardware error is copied by reference; it will be dropped to null on serialization
    	// if it is an enum constant or not Serializable.
    	return new JmxJddHardwareErrorException(e.getMessage(), 
                                           e.getCause(), 
                                           e.getDeviceError(), 
                                           e.getDeviceErrorMessage(), 
                                           e.getData(),
                                           e.getHardwareError());
    }
    
    public static JmxJddIllegalException createJmxJddIllegalException( JddIllegalException e)
    {
    	// Same five common values plus the illegal error, which is subject to the same enum and
    	// Serializable filtering when the result is serialized.
    	return new JmxJddIllegalException(e.getMessage(), 
                                          e.getCause(), 
                                          e.getDeviceError(), 
                                          e.getDeviceErrorMessage(), 
                                          e.getData(),
                                          e.getIllegalError());
    }

    public static JmxJddIllegalUserException createJmxJddIllegalUserException( JddIllegalUserException e)
    {
    	// Only the five common values are copied because JmxJddIllegalUserException has no
    	// type-specific field.
    	return new JmxJddIllegalUserException(e.getMessage(), 
                                              e.getCause(), 
                                              e.getDeviceError(), 
                                              e.getDeviceErrorMessage(), 
                                              e.getData());
    }
     
    public static JmxJddIoException createJmxJddIoException( JddIoException e)
    {
    	// Copies the I/O error object along with the common values; JmxJddIoException writes it as
    	// null when serialized if it is an enum constant.
    	return new JmxJddIoException(e.getMessage(), 
                                     e.getCause(), 
                                     e.getDeviceError(), 
                                     e.getDeviceErrorMessage(), 
                                     e.getData(),
                                     e.getIoError());
    }

    public static JmxJddLogicalErrorException createJmxJddLogicalErrorException( JddLogicalErrorException e)
    {
    	// Copies the logical error object along with the common values into a
    	// JmxJddLogicalErrorException.
    	return new JmxJddLogicalErrorException(e.getMessage(), 
                                               e.getCause(), 
                                               e.getDeviceError(), 
                                               e.getDeviceErrorMessage(), 
                                               e.getData(),
                                               e.getLogicalError());
    }
    
    public static JmxJddNotClaimedException createJmxJddNotClaimedException( JddNotClaimedException e)
    {
        // Only the five common values are passed, and the constructor leaves logicalError unset,
        // so getLogicalError on the result returns null.
        return new JmxJddNotClaimedException(e.getMessage(), 
                                             e.getCause(), 
                                             e.getDeviceError(), 
                                             e.getDeviceErrorMessage(), 
                                             e.getData());
    }

    public static JmxJddConfigurationException createJmxJddConfigurationException( JddConfigurationException e)
    {
    	// Copies the configuration error object along with the common values into a
    	// JmxJddConfigurationException.
    	return new JmxJddConfigurationException(e.getMessage(), 
                                                e.getCause(), 
                                                e.getDeviceError(), 
                                                e.getDeviceErrorMessage(), 
                                                e.getData(),
                                                e.getConfigurationError());
    }
	}
