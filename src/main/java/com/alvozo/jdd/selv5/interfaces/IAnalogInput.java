package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to analog in peripheral.
 */

public interface IAnalogInput extends ISelPort
{
   /**
    * Set enabled state of events.
    * @param bEventStatus - true to enable events
    * @throws JddIoException
    */
   void setEventStatus(boolean bEventStatus) throws JddIoException;

   /**
    * GetAnalogIn - read analog input value.
    * @throws JddIoException
    * @return analog value
    */
   int getAnalogValue() throws JddIoException;
};
