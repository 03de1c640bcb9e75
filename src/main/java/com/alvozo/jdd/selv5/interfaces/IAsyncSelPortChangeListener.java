package com.alvozo.jdd.selv5.interfaces;

/**
 * Interface for notification of change events for a PortTty. An object 
 * implementing this interface can be registered as listener for port error
 * events.
 */

public interface IAsyncSelPortChangeListener
{
	  /**
	   * Receives the raw event bytes; only unchecked exceptions can propagate back.
	   */
	  void selEventOccurred(byte[]  data);
}
