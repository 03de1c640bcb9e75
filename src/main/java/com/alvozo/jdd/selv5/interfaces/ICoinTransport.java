package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EMotorStatus;

/**
 * Interface to Coin Transport peripheral without sensors and registers.
 */

public interface ICoinTransport extends ISelPort
{
   /**
    *Set state of events.
    * @param bEventStatus event enabled state
    * @throws JddIoException
    */
   void setEventStatus(boolean bEventStatus) throws JddIoException;

   /** 
    *Start the coin transport to move del there some time (milliseconds)
    * @param nMaxTime in milliseconds
    * @throws JddIoException
    * @return coin transport was started
    */
   boolean start(long nMaxTime) throws JddIoException;

   /**
    *Stop the coin transport after it has started.
    * @throws JddIoException
    * @return true if operation succeeded
    */
   boolean stop() throws JddIoException;

   /**
    *Run coin transport so many time that no coins remains on the transport
    * path. It is unknown how long it runs to make the path empty.
    * @throws JddIoException
    * @return true if operation succeeded
    */
   boolean clear() throws JddIoException;

   /**
    *Get status of transport motor.
    * @throws JddIoException
    * @return motor status
    */
   EMotorStatus getMotorStatus() throws JddIoException;
};
