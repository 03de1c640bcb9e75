/*
 * Carries one shutter change to listeners: the event source, the shutter's name, its new position
 * and whether the I/O tray is blocked, all fixed when the event is built.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.selv5.data.EShutterPosition;

import java.util.EventObject;

/**
 * EventObject of shutter events
 */
public class ShutterEvent extends EventObject {
	
	private static final long serialVersionUID = 20090119184700L;
	
	public enum State {
		HARDWARE_FAILURE, TRUE, FALSE
	}

	private final String shutterName;
	private final EShutterPosition shutterPos;
	private final boolean trayBlocked;
	
	/**
	 * Package-private, so only classes in this package can create these events. EventObject
	 * rejects a null source with IllegalArgumentException.
	 */
	ShutterEvent(Object src, String name, EShutterPosition newShutterPos,
			boolean trayBlockedState) {
		super(src);
		shutterName = name;
		shutterPos = newShutterPos;
		trayBlocked = trayBlockedState;
	}
	
	public String getShutterName() {
		return shutterName;
	}
	
	/**
	 * @return the new shutter position
	 */
	public EShutterPosition getShutterPosition() {
		return shutterPos;
	}

	/**
	 * @return <code>true</code> if the I/O tray is blocked.
	 */
	public boolean isIoTrayBlocked() {
		return trayBlocked;
	}
	
	@Override
	public String toString() {
		return "ShutterEvent["+shutterName+"="+shutterPos+", trayBlocked="+trayBlocked+"]";
	}
	
}
