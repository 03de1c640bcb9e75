package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to key access peripheral.
 */
public interface IKeyAccess extends ISelPort
{
   /**
    *Get key number. Key can not be zero.
    * @return key value - can not be 0
    * @throws JddIoException
    */
   byte[] getKey() throws JddIoException;

   /**
    *Check if key is present.
    * @throws JddIoException
    * @return true if present
    */
   boolean isKey() throws JddIoException;
}
