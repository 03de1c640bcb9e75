package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to fan peripheral status.
 */
public interface IFanStatus extends IPortStatus
{

   boolean isOn();

   /**
    * Independent of isOn(); the interface does not rule out both being true.
    */
   boolean isFailure();
};
