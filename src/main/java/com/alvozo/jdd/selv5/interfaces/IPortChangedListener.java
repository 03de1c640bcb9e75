package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface for notification of change events for a device in/dis sertted  (digital I/O, sensor, etc.) An object 
 * implementing this interface can be registered as listener for device execution status events.
 */
public interface IPortChangedListener
{
	/**
     * Called when the device status has changed.
     */
    void portStatusChanged(IPortStatus object);
};
