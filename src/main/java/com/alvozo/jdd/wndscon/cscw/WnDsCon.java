/*
 * Thin binding to a native library: call one of the load methods first, since any native method
 * used before the library is loaded throws UnsatisfiedLinkError.
 */
package com.alvozo.jdd.wndscon.cscw;

public class WnDsCon {

	static public void load(String path) {
		System.load(path);
	}

	static public void load() {
		System.loadLibrary("wndscon");
	}

	public native void registerListener(String clienName, WnDsListener msgListener) throws WnDsException;

	public native void deregisterListener() throws WnDsException;

	public native void sendNewData(int msgLen, byte[] message);
	  
	public native String getRelease();
    
}
