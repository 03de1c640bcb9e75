package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to Key peripheral status.
 */

public interface IKeyAccessStatus extends IPortStatus
{
   /**
    * Reports presence only; the key value comes from IKeyAccess.getKey().
    */
   boolean isKey();
};
