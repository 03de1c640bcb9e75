package com.alvozo.jdd.tcp;

/**
 * TcpDevice notifies this listener when its connection to the endpoint is made or lost.
 */
public interface ITcpDevice {
	/**
	 * if device is attached to a connection oriented serial bus, this event notification is called
	 * @param transportUrl = name of connected device
	 */
	public void tcpDeviceAttached(String transportUrl);
	
	/**
	 * if device is detached from a connection oriented serial bus, this event notification is called
	 * @param transportUrl = name of disconnected device
	 */
	public void tcpDeviceDetached(String transportUrl);
}
