/*
 * Delivers intercomm messages from devices or components to two sets of listeners: old-style
 * listeners that take an EIntercommMessage constant, and V2 listeners that take the message type
 * as a string. Each publish overload informs both sets, converting between the constant and its
 * name(). A string type reaches old-style listeners only when it equals a constant's name exactly.
 * Each listener call is wrapped in its own catch, so one failing listener is logged and the rest
 * are still informed.
 */
package com.alvozo.jdd;

import com.alvozo.jdd.data.EIntercommComponent;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JddIntercomm {
	
	
	private final Logger logger;
	
	/**
	 * Copy-on-write lists let a publish iterate over a snapshot, so a listener that adds or
	 * removes listeners during a callback causes no ConcurrentModificationException; the change
	 * applies from the next publish on.
	 */
	private List<IJddIntercommListener> listener = new CopyOnWriteArrayList<IJddIntercommListener>();
	private List<IJddIntercommListenerV2> listenerV2 = new CopyOnWriteArrayList<IJddIntercommListenerV2>();
	
	
	JddIntercomm() {
		logger = Logger.getLogger("com.alvozo.jdd.static.JddIntercomm");
	}
	
	/**
	 * Duplicates by equals are skipped, so a listener is called once per publish. An object that
	 * implements both interfaces and is added as both is called twice, once from each list.
	 */
	public void addListener(IJddIntercommListener newListener) {
		if (!listener.contains(newListener)) {
			listener.add(newListener);
			logger.finest("new old style listener added: " + newListener);
		}
	}
	
	
	public void removeListener(IJddIntercommListener removeListener) {
		listener.remove(removeListener);
		logger.finest("old listener removed: " + removeListener);
	}
	
	public void addListener(IJddIntercommListenerV2 newListener) {
		if (!listenerV2.contains(newListener)) {
			listenerV2.add(newListener);
			logger.finest("new v2 listener added: " + newListener);
		}
	}
	
	
	public void removeListener(IJddIntercommListenerV2 removeListener) {
		listenerV2.remove(removeListener);
		logger.finest("v2 listener removed: " + removeListener);
	}
	
	
	public void publishMessage(final IJddDevice sender, final String messageType, final Object value) {
		
		logger.finer("message published: messageType = " + messageType + ", value = " + value + ", sender = " + sender);
		
		for (IJddIntercommListenerV2 actListener : this.listenerV2) {
			try {
				logger.finest("informing v2 style listener " + actListener);
				actListener.intercommMessageReceived(sender, messageType, value);
			} catch (Throwable thr) {
				logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
			}
		}
		
		
		
		EIntercommMessage oldStyleMessage = null;
		// This is a case-sensitive linear search. A type with no matching constant, such as a null
		// or a lowercase name, leaves oldStyleMessage null, so only V2 listeners receive it.
		for (EIntercommMessage act : EIntercommMessage.values()) {
			if (act.name().equals(messageType)) {
				oldStyleMessage = act;
				break;
			}
		}
		
		if (oldStyleMessage != null) {
			for (IJddIntercommListener actListener : this.listener) {
				try {
					logger.finest("informing old style listener " + actListener);
					actListener.intercommMessageReceived(sender, oldStyleMessage, value);
				} catch (Throwable thr) {
					logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
				}
			}
		} 
		
		
	}
	
	public void publishMessage(final IJddDevice sender, final EIntercommMessage messageType, final Object value) {
		
		logger.finer("message published: messageType = " + messageType + ", value = " + value + ", sender = " + sender);
		
		for (IJddIntercommListener actListener : this.listener) {
			try {
				logger.finest("informing old style listener");
				actListener.intercommMessageReceived(sender, messageType, value);
			} catch (Throwable thr) {
				logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
			}
		}
		
		for (IJddIntercommListenerV2 actListener : this.listenerV2) {
			try {
				logger.finest("informing v2 " + actListener);
				// With a null messageType, name() throws inside the try. Each V2 listener's call
				// is then logged as SEVERE, while old-style listeners above still receive the
				// null.
				actListener.intercommMessageReceived(sender, messageType.name(), value);
			} catch (Throwable thr) {
				logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
			}
		}
		
	}
	
	
	
	
	
	
	public void publishMessage(final EIntercommComponent component, final EIntercommMessage messageType, final Object value) {
		
		logger.finer("message published: messageType = " + messageType + ", value = " + value + ", sender = " + component);
		
		// A new facade is built on every call and does not override equals, so listeners never see
		// the same sender object twice for a component.
		IJddDevice sender = new JddDeviceFassade(component);
		
		for (IJddIntercommListener actListener : this.listener) {
			try {
				logger.finest("informing old style" + actListener);
				actListener.intercommMessageReceived(sender, messageType, value);
			} catch (Throwable thr) {
				logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
			}
		}
		
		for (IJddIntercommListenerV2 actListener : this.listenerV2) {
			try {
				logger.finest("informing v2 " + actListener);
				actListener.intercommMessageReceived(sender, messageType.name(), value);
			} catch (Throwable thr) {
				logger.log(Level.SEVERE,"Listener " + actListener + " throw throwable!",thr);
			}
		}
		
	}
	
	
	
	
	
	/**
	 * Wraps a component as a device so listeners get an IJddDevice sender. Its descriptor uses the
	 * UNKNOWN system type and the component's ordinal, and takes the component's name as its
	 * address. It returns no firmware loader, and shutdown does nothing.
	 */
	private class JddDeviceFassade implements IJddDevice {
		
		private final JddDeviceDescriptor myDescriptor;
		
		 JddDeviceFassade(final EIntercommComponent component) {
			myDescriptor = new JddDeviceDescriptor(ESystemType.UNKNOWN, component.ordinal());
			myDescriptor.updateDeviceAddress(component.name());
		}
		
		public String getLogOrigin() {
			return "jdd";
		}

		public JddDeviceDescriptor getDeviceDescriptor() {
			return myDescriptor;
		}

		public IFirmwareLoader getFirmwareLoader() {
			return null;
		}

		public void shutdown() throws JddIoException,
				JddIllegalException {
		}
		
	}

}
