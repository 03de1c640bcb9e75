package com.alvozo.jdd;

import com.alvozo.jdd.data.EIntercommMessage;

/**
 * This is the event listener interface for intercomm messages sent by an IJddDevice.
 */
public interface IJddIntercommListener {
	/**
	 * Called when an intercomm message is sent by the device.
	 * The object passed as an argument can be any object (including null) and has
	 * to be cast to the approprate class by the implementing class.
	 * @param sender the sending device
	 * @param messageId the message id
	 * @param message the message content
	 */
	public void intercommMessageReceived(final IJddDevice sender, final EIntercommMessage messageId, final Object message);

}
