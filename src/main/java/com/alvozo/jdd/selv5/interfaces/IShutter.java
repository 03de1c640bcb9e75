package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.EShutterType;

/**
 * Interface to shutter peripheral.
 */
public interface IShutter extends ISelPort
{
	/**
	 * Set enabled state of events.
    * @param bEventStatus - true to enable events
    * @throws JddIoException
	 */
    void setEventStatus(boolean bEventStatus) throws JddIoException;

	/**
	 * Open shutter.
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean open() throws JddIoException;
	
	/**
	 * Test if shutter opens and closes.
    * @return true if operation succeeded
    * @throws JddIoException
	 */
    boolean shutterTest() throws JddIoException;

	/**
	 * Close shutter.
    * @throws JddIoException
	 * @return true if operation succeeded.
	 */
    boolean close() throws JddIoException;

	/**
	 * Get the type of shutter.
    * @return shutter type
	 */
   EShutterType getShutterType();

    /**
	 * Get the position of shutter.
    * @return shutter position
    * @throws JddIoException
	 */
   EShutterPosition getPosition() throws JddIoException;

    /**
	 * Check if the shutter was unlocked since the last check.
    * @return true if shutter was unlocked
    * @throws JddIoException
	 */
    boolean wasUnlocked() throws JddIoException;

	/**
	 * Resets the unlock flag of the driver.
    * @throws JddIoException
	 */
    void resetWasUnlocked() throws JddIoException;
};
