package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to digital output peripheral.
 */
public interface IDigitalOutput extends ISelPort
{
   /**
    * Sets event state.
    * @param bEventStatus - true to enable device events
    * @throws JddIoException
    */
   void setEventStatus(boolean bEventStatus) throws JddIoException;
   
   /**
    * Sets digital output port(s) of the hardware connected to this device object to HIGH.
    * @throws JddIoException
    */
   void setHigh() throws JddIoException;

   /**
    * Sets digital output port(s) of the hardware connected to this device object to HIGH.
    * @param bitMask - bitfield defines which signals are set
    * @throws JddIoException
    */
   void setHigh(int bitMask) throws JddIoException;
    /**
    * Sets digital output port(s) of the hardware connected to this device object to LOW.
    * @throws JddIoException
    */
   void setLow() throws JddIoException;

   /**
    * Sets digital output port(s) of the hardware connected to this device object to LOW.
    * @param bitMask - bitfield defines which signals are set
    * @throws JddIoException
    */
   void setLow(int bitMask) throws JddIoException;

   /**
    * Returns state of digital output. 
    * @return True if signal is high
    * @throws JddIoException
    */
   boolean isHigh() throws JddIoException;

   /**
    * Toggles digital outputs.
    * @param nToggleCount - number of toggles
    * @param nOnTime - on state time in msec
    * @param nOffTime - off state time in msec
    * @throws JddIoException
    */
   void toggle(int nToggleCount, int nOnTime, int nOffTime) throws JddIoException;

   /**
    * Toggles digital outputs synchronously. In the sense that it doesn't return
    * until the toggling is ended!
    * @param nToggleCount - number of toggles
    * @param nOnTime - on state time in msec
    * @param nOffTime - off state time in msec
    * @param nState - LOW, HIGH or undefined value (variable)
    * @throws JddIoException
    */
   void toggleSynchron(int nToggleCount, int nOnTime, int nOffTime, byte nState) throws JddIoException;

};
