package com.alvozo.jdd;

/**
 * Event listener interface for intercomm messages sent by an IJddDevice,
 * using a String as message id.
 */

public interface IJddIntercommListenerV2 extends IJddIntercommListener {

	/**
	 * Called when an intercomm message is sent by the device.
	 * The object passed as an argument can be any object (including null) and has
	 * to be cast to the approprate class by the implementing class.
	 * @param sender the sending device
	 * @param messageId the message id
	 * @param message the message content
	 */
	void intercommMessageReceived(IJddDevice sender, String messageId, Object message);

}
