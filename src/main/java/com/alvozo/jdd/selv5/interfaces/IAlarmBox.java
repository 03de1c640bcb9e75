package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * Interface to alarm box peripheral.
 */

public interface IAlarmBox extends ISelPort
{
   /**
    *Check for plugged alarm box.
    * @throws JddIoException
    * @return true if present
    */
   boolean isAlarmBoxConnected() throws JddIoException;

   /**
    *Check for emergency key state.
    * @throws JddIoException
    * @return true if state is active
    */
   boolean isEmaActive() throws JddIoException;  //EMA Shut-off (On device the key (emergency switch off) was pushed)

   /**
    *Query if system is locked.
    * @throws JddIoException
    * @return true if system is currently locked
    */
   boolean isSystemLocked() throws JddIoException;

   /**
    *Set alarm in alarm box.
    * @throws JddIoException
    */
   void setAlarm() throws JddIoException;

   /**
    *Reset alarm in alarm box.
    * @throws JddIoException
    */
   void resetAlarm() throws JddIoException;

   /**
    *Reset test alarm in alarm box.
    * @throws JddIoException
    */
   void resetTestAlarm() throws JddIoException;

    /**
    *Get alarm status from alarm box.
    * @throws JddIoException
    * @return true if set
    */
   boolean isAlarm() throws JddIoException;

    /**
    *Get test alarm status from alarm box.
    * @throws JddIoException
    * @return true if set
    */
   boolean isTestAlarm() throws JddIoException;
};
