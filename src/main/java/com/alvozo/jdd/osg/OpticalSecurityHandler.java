/*
 * Queries the guard state of an optical security unit through the native OS_QUERY library. load
 * must succeed before getGuardState, which checks that the library is loaded, attaches with a
 * timeout via os_query_attach, then reads the state through os_query_getGuardState.
 * isShutterManipulated builds on getGuardState, reports whether bits 0x100 and 0x002 are both set,
 * and turns I/O failures into a hardware error. unload detaches and then releases the library,
 * logging failures rather than throwing them.
 */
package com.alvozo.jdd.osg;

import com.jniwrapper.Function;
import com.jniwrapper.FunctionExecutionException;
import com.jniwrapper.Int;
import com.jniwrapper.LibraryNotFoundException;
import com.jniwrapper.Pointer;
import com.alvozo.jdd.exceptions.JddHardwareErrorException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.jniwrapper.UnloadableLibrary;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OpticalSecurityHandler {

    private final Logger logger;

    private static final String QUERY_LIBRARYNAME = "OS_QUERY";
    private final UnloadableLibrary osQueryLib;

    public OpticalSecurityHandler(String logOrigin) {
        logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".osg.OpticalSecurityHandler");
        // The library object is only created here; loading happens in load.
        osQueryLib = new UnloadableLibrary(QUERY_LIBRARYNAME, logOrigin, (byte) 1);
    }

    public void load() throws JddIoException {
        if (osQueryLib == null) {
            throw new JddIoException("could not load osg library for optical securiy (null)", logger);
        }
    	// A library that is already loaded is not loaded again, so repeated calls do nothing
    	// further.
    	if (!osQueryLib.isLoaded())
    	{
        	try {
                    osQueryLib.load();
            
                } catch (LibraryNotFoundException e) {
                    throw new JddIoException(e, "could not load osg library for optical securiy", logger);
                }
        }
    }

    private void attach(int timoutInMillis) throws JddIoException {
        try {
            Int returnValue = new Int();
            Int waitParam = new Int(timoutInMillis);

            Function attach = osQueryLib.getFunction("os_query_attach");
            attach.invoke(returnValue, waitParam);
            
            int result = (int) returnValue.getValue();
            
            // Any nonzero status from os_query_attach counts as failure and is reported with its
            // code.
            if (result != 0) {
            	throw new JddIoException("attach failed with error " + result, logger);
            }
        } catch (FunctionExecutionException e) {
            throw new JddIoException(e, "queryAttach failed", logger);
        }
    }

    public void unload()
    {
    	if (osQueryLib != null && osQueryLib.isLoaded())
    	{
    		try
    		{
	            // The detach status in returnValue is not examined; only an exception from the
	            // call is logged, and the unload below still runs.
	            Int returnValue = new Int();
    			Function detach = osQueryLib.getFunction("os_query_detach");
    			detach.invoke(returnValue);
    		}
    		catch (FunctionExecutionException e)
    		{
    			logger.log(Level.WARNING, "os_query_detach failed", e);
    		}
    		try
    		{
    			osQueryLib.unload();
    		}
    		catch (FunctionExecutionException e)
    		{
    			logger.log(Level.WARNING, "unload failed", e);
    		}
    	}    	
    }

    /**
     * Returns whether the optical security is manipulated. First attaches. Returns true, if both guard state bits 0x100 and 0x002 are set.
     * 
     * @param timeoutInMillis
     * @return true, if as described above
     * @throws JddHardwareErrorException
     */
    public boolean isShutterManipulated(int timeoutInMillis) throws JddHardwareErrorException {
    	try {
            int guardState = getGuardState(timeoutInMillis);
            // Both bits must be set: a state of 0x103 masks to 0x102 and gives true, while 0x100
            // masks to 0x100 and gives false.
            if ((guardState & 0x102) != 0x102)
            {
            	return false;
            }
        } catch (JddIoException e) {
            throw new JddHardwareErrorException("Optical security check failed", e, logger);
        }
        return true;
    }

    /**
     * Returns the guard state. First attaches. May be called, if one wants to check more than just the guard state.
     * 
     * @param timeoutInMillis
     * @return the guard state
     * @throws JddIoException
     */
    public int getGuardState(int timeoutInMillis) throws JddIoException {
    	if (osQueryLib == null || !osQueryLib.isLoaded())
    	{
    		throw new JddIoException("osQueryLib not loaded", logger);
    	}
    	// Each guard state query attaches again first; an attach failure throws before the state
    	// is read.
    	attach(timeoutInMillis);
        try {
            Int returnValue = new Int();
            Int osgState = new Int();
            Function guardState = osQueryLib.getFunction("os_query_getGuardState");

            // The state comes back through the pointer into osgState; returnValue is not
            // consulted.
            guardState.invoke(returnValue, new Pointer(osgState));

            int result = (int) osgState.getValue();
            logger.finer("getGuardState returns " + result);
            return result;
        } catch (FunctionExecutionException e) {
            throw new JddIoException(e, "os_query_getGuardState failed", logger);
        }
    }

}
