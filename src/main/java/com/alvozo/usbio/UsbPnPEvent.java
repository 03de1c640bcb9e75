/*
 * Describes one device arrival or removal reported by UsbPnPNotificator, with the device path
 * string as its identifier.
 */
package com.alvozo.usbio;

import java.util.logging.Logger;

public class UsbPnPEvent {

	public final static int CANCELED 	  = 0;
	public final static int DEVICE_ADDED  = 1;
	public final static int DEVICE_REMOVED= 2;
	
	private static Logger logger = null;
	
	private int mValue;
	private String mIdentifier;
	
	protected UsbPnPEvent(int value, String identifier){
		
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}
		
		mValue = value;
		mIdentifier = identifier;
	}
	
	/**
	 * CANCELED has no test of its own; an event with that value answers false to both checks here.
	 */
	public boolean isDeviceAdded(){
		
		return (mValue == DEVICE_ADDED);
	}
	
	public boolean isDeviceRemoved(){
		
		return (mValue == DEVICE_REMOVED);
	}
	
	public String getDeviceIdentifier(){
		
		return mIdentifier;
	}
	
}
