package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to Alarm peripherale status.
 */

public interface IAlarmStatus extends IPortStatus
{
    /**
     * Reads this status object; unlike IAlarmBox, no JddIoException is declared.
     */
    boolean isAlarm();

    boolean isConnected();

    boolean isEnabled();
}
