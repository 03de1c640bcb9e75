package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to connection box peripheral.
 */

public interface IConnectionBox extends ISelPort
{
   /**
    *Switch relay on.
    * @param nIndex relay index
    * @param nTimeOutMsec timeout in mseconds
    * @throws JddIoException
    */
   void relayOn(int nIndex, int nTimeOutMsec) throws JddIoException;

   /**
    *Switch relay off.
    * @param nIndex relay index
    * @throws JddIoException
    */
   void relayOff(int nIndex) throws JddIoException;

   /**
    *Switch LED on.
    * @param nIndex LED Index
    * @throws JddIoException
    */
   void ledOn(int nIndex) throws JddIoException;

   /**
    *Switch LED off.
    * @param nIndex LED Index
    * @throws JddIoException
    */
   void ledOff(int nIndex) throws JddIoException;

   /**
    *Check if relay is on
    * @param nIndex - relay index
    * @throws JddIoException
    * @return true if relay is on
    */
   boolean isRelayOn(int nIndex) throws JddIoException;

   /**
    *Check if input is on.
    * @param nIndex input index
    * @throws JddIoException
    * @return true if input is on
    */
   boolean isInputOn(int nIndex) throws JddIoException;

   /**
    *Check if LED is on.
    * @param nIndex - LED index
    * @throws JddIoException
    * @return true if LED is on
    */
   boolean isLEDOn(int nIndex) throws JddIoException;
}
