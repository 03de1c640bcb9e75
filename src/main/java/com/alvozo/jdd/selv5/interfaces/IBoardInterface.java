package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to Board Interface peripheral.
 */

public interface IBoardInterface extends ISelPort
{
	/**
	 * Set enabled state of events.
    * @param bEventStatus - true to enable events
    * @throws JddIoException
	 */
    void setEventStatus(boolean bEventStatus) throws JddIoException;

    /**
     * Reset the whole USB Hub.
     * @param nWaitForDev - milliseconds to wait to reset the attached devices
     * @param nResetTimeout - timeout for the whole function around the reset BE I/O operation  (hub is not resetting exactly in this time) 
     * @throws JddIoException 
     */
    void resetUsbHub(long nWaitForDev, long nResetTimeout) throws JddIoException;

    /**
     * Cancel the reset of USB Hub, e.g. if some integrity check fails.
     * Please be aware that the timing is not exactly, it waits only until
     * the reset time interval is passed. In the duration time the USB
     * devices should still remain in the same state.
     * However, with some implementation you may get some error messages 
     * but they are to aware of that. 
     * @throws JddIoException 
     */
    void cancelReset() throws JddIoException;

    /**
     * Reset the whole BE controller.
     * @throws JddIoException 
     */
    void resetController() throws JddIoException;  //SAFE Reset
}
