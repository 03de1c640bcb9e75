package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface to alarm box peripherale status.
 */

public interface IAlarmBoxStatus extends IPortStatus
{
    enum Identifier
    {
        /**
         * Adding or reordering constants changes their ordinal() values.
         */
        INIT, ALARM_BOX_CONNECTION, EMA_ACTIVE, SYSTEM_LOCKED, ALARM_STORED, TEST_ALARM_STORED
    }

    /**
     * Tells which flag getValue() reports; one boolean is shared by every identifier.
     */
    Identifier getIdentifier();

    boolean getValue();                   // TRUE = Alarmbox connected,
    // TRUE = EMA ACTIVE
	// TRUE = SYSTEM LOCKED
}
