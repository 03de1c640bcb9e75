package com.alvozo.jdd.wndscon.cscw;

/**
 * Def of JNI Listener Callback
 *
 */
public interface WnDsListener {

	/**
	 * JNI finds this callback by name and signature, so keep both unchanged.
	 */
	void newMessage(int feedNr, int msgLen, byte[] message);
		
}
