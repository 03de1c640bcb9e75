package com.alvozo.jdd.util;

import java.nio.charset.StandardCharsets;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.LibraryNotFoundException;
import com.jniwrapper.NoSuchFunctionException;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.UInt32;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Internal communication channel to promote technical lock state changes
 * using the native library "wndscon".
 * This class is not thread safe, thread safety must be ensured by the caller.
 *
 */
public final class WnDsConChannel {

	/**
	 * Status update: RM3 shutter was opened.
	 */
	public static final int DS_RM3_SHUTTER_OPENED = 0x21000;

	/**
	 * Status update: RM3 shutter was closed.
	 */
	public static final int DS_RM3_SHUTTER_CLOSED = 0x21001;

	/**
	 * Error status update: Manipulation of the shutter recognized.
	 */
	public static final int DS_RM3_SHUTTER_MANIPULATION_DETECTED = 0x21002;

	/* Internally used DLL name. */
	private static final String LIBRARYNAME = "wndscon";
	
	/** Logger used for all log information of this class. */
	private final Logger logger;
	
	/**
	 * Set only when the constructor loaded the library. Every call checks it first and returns
	 * false otherwise, so without the library the channel does nothing.
	 */
	private Library wnDsConLib;
	private boolean wnDsConLoaded = false;
	
	public WnDsConChannel(String logOrigin) {
		// Example: logOrigin "rm3" gives "com.alvozo.jdd.rm3.util.WnDsConChannel".
		logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".util.WnDsConChannel");
		try {
			wnDsConLib = new Library(LIBRARYNAME);
			wnDsConLib.load();
			wnDsConLoaded = true;
		} catch (LibraryNotFoundException e) {
			// A missing library is expected on some systems, so it is logged at FINE only and not
			// thrown.
			logger.log(Level.FINE, "Cannot load libary \"" + LIBRARYNAME + "\".", e);
			wnDsConLoaded = false;
		}
	}
	
	public boolean isWnDsConActive() {
		if (!wnDsConLoaded) {
			return false;
		}
		try {
			// The function is looked up on every call. Only a native result of exactly 1 counts as
			// active.
			Function f = wnDsConLib.getFunction("WnDsIsActive");
			Int returnValue = new Int();
			f.invoke(returnValue);
			if (returnValue.getValue() != 1) {
				return false;
			}
			return true;
		} catch (NoSuchFunctionException nsfe) {
			logger.log(Level.FINE, nsfe.getMessage(), nsfe);
			return false;
		} catch (LibraryNotFoundException lnfe) { 
			logger.log(Level.FINE, lnfe.getMessage(), lnfe);
			return false;
		}
	}
	
	public boolean sendWnDsConMessage(int messageId, String message) {
		if (!wnDsConLoaded) {
			logger.finest("Ignoring WnDsCon message, because Dll not loaded: - messageId: " + messageId +
				", message: " + message); 
			return false;
		}
		try {
			PrimitiveArray content = null;
			UInt32 dataId = null;
			UInt32 dataLen = null;
			if ((message != null) && (message.length() > 0)) {
				// ISO-8859-1, the charset in which the flight recorder decodes the records.
				content = new PrimitiveArray(message.getBytes(StandardCharsets.ISO_8859_1));
				dataId = new UInt32(messageId);
				dataLen = new UInt32(content.getLength());
			} else {
				// A null or empty message still sends the id, with a zero-length buffer.
				content = new PrimitiveArray(new byte[0]);
				dataId = new UInt32(messageId);
				dataLen = new UInt32(content.getLength());
			}
			Function f = wnDsConLib.getFunction("WnDsNewData");
			// Returns true once the native call is made; no result is read back.
			f.invoke(new Pointer.Void(), dataId, dataLen, new Pointer(content));
			return true;
		} catch (NoSuchFunctionException nsfe) {
			logger.log(Level.FINE, nsfe.getMessage(), nsfe);
			return false;
		} catch (LibraryNotFoundException lnfe) { 
			logger.log(Level.FINE, lnfe.getMessage(), lnfe);
			return false;
		}
	}
}
