package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.ETransportPosition;

/**
 * Interface to durable sheet(note) transport peripheral.
 */

public interface ISheetTransport extends ISelPort
{
	/**
	 * Set enabled state of events.
    * @param bEventStatus - true to enable events
    * @throws JddIoException
	 */
    void setEventStatus(boolean bEventStatus) throws JddIoException;

	/**
	 * Open shutter mechanically(if any).
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean openShutter() throws JddIoException;

	/**
	 * Close shutter mechanically.
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean closeShutter() throws JddIoException;
	
     /**
	 * Move the sheet in and out of the equity tower
    * @param nTimeout - zero for immediate return
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean moveIn(long nTimeout) throws JddIoException;

     /**
	 * Move the sheet to outlet
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean moveOut() throws JddIoException;

     /**
	 * Transport cycles until sensor shows no more note in the path
    * @throws JddIoException
	 * @return true if operation succeeded
	 */
    boolean clear() throws JddIoException;

	 /**
	 * Cancels incomplete moveIn operation
	 */
    void cancelMoveIn();

	 /**
	 * Get the position of shutter.
    * @throws JddIoException
	 * @return position of shutter
	 */
   EShutterPosition getShutterPosition() throws JddIoException;

     /**
	 * Get the position of transport.
    * @throws JddIoException
	 * @return position of transport
	 */
   ETransportPosition getTransportPosition() throws JddIoException;

     /**
	 * Switch the equity tower sheet register transparent illumination
    * on or off (if there is any).
    * @param bOn true for on
    * @throws JddIoException
	 */
    void switchIllumination(boolean bOn) throws JddIoException;
};
