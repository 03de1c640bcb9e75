package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to digital I/O peripheral status.
 */

public interface IDigitalIOStatus extends IPortStatus
{
   /**
    * Returns state of digital I/O. 
    * @return true if signal is high
    */
   boolean isHigh();

};
