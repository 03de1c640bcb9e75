/*
 * Callback that UsbPnPNotificator's background thread calls for each device added or removed.
 */
package com.alvozo.usbio;

public interface UsbPnPListener {
	
	public void pnpEvent(UsbPnPEvent event);

}
