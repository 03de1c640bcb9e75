package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to digital input peripheral.
 */
public interface IDigitalInput extends ISelPort
{
   /**
    * GIOS_INPUT_LOW LOW signal detected, valid value
    */
   public static final byte LOW = 0;
   /**
    * GIOS_INPUT_HIGH HIGH signal detected, valid value
    */
   public static final byte HIGH = 1;
   /**
    * GIOS_INPUT_DEFECTIVE defective state after power-on detected
    */
   public static final byte DEFECTIVE = 3;
   
   /**
    * Sets event state. Does not log on to the device when issued before 
    * opening the device.
    * @param bEventStatus true to enable device events
    * @throws JddIoException
    */
   void setEventStatus(boolean bEventStatus) throws JddIoException;
   
   /**
    * Sets the debounce time for the digital input. 0 turns software debouncing
    * off, 
    * @param nMSec in milliseconds
    * @throws JddIoException
    */
   void setDebounceTime(int  nMSec) throws JddIoException;
   /**
    * Sets the debounce time for a LOW level signal.
    * 0 turns software debouncing off, 
    * @param nMSec in milliseconds
    * @throws JddIoException
    */
   void setDebounceTimeLow(int  nMSec) throws JddIoException;
   
   /**
    * Sets the debounce time for a HIGH level signal. 0 turns software 
    * debouncing off.
    * @param nMSec in milliseconds
    * @throws JddIoException
    */
   void setDebounceTimeHigh(int  nMSec) throws JddIoException;
   
   /**
    * Reads the current debounce time for a LOW level signal.
    * @return int - debounce time
    * @throws JddIoException
    */
   int getDebounceTimeLow() throws JddIoException;
   /**
    * Reads the current debounce time for a HIGH level signal.
    * @return int - debounce time
    * @throws JddIoException
    */
   int getDebounceTimeHigh() throws JddIoException;
   /**
    * Returns state of digital input. 
    * @return true if signal is high
    * @throws JddIoException
    */
   boolean isHigh() throws JddIoException;
};
