package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESystemStatus;

/**
 * Interface to system peripheral.
 */
public interface ISystem extends ISelPort
{
   /**
    * Reboot system.
    * @param nRebootDelayMsec delay before reboot
    * @param nCancelTimeoutMsec cancel timeout
    * @throws JddIoException
    */
   void rebootSystem(long nRebootDelayMsec, long nCancelTimeoutMsec) throws JddIoException;

   /**
    * Cancel reboot.
    * @throws JddIoException
    */
   void cancelReboot() throws JddIoException;

   /**
    * Shut down and turn off system.
    *@param nShutDownDelay shutdown delay
    *@throws JddIoException
    */
   void shutDownSystem(long nShutDownDelay) throws JddIoException;

   /**
    * Get system status.
    * @return system status
    * @throws JddIoException
    */
   ESystemStatus getSystemStatus() throws JddIoException;
};
