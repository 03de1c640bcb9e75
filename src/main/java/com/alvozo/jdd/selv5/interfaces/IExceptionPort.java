package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to Exception port peripheral.
 */

public interface IExceptionPort extends ISelPort
{
   /**
    *Read the condition of one or more exceptions.
    * @throws JddIoException
    * @return true if exception is set
    */
   boolean isExceptionSet() throws JddIoException;

   /**
    *To reset exception conditions.
    * @throws JddIoException
    */
   void resetExceptionCondition() throws JddIoException;

};
