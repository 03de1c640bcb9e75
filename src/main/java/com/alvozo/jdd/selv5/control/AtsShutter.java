package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.EShutterType;
import com.alvozo.jdd.selv5.data.ShutterStatus;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.IShutter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * This class represents the ATS module shutters
 * (= input tray door and output tray door).
 * <br>
 * It is controlled by the {@link SelWrapper} base class.
 */
public class AtsShutter extends ASelControl
{
	/**
	 * Set only on the first setDeviceReady call that finds the port, so a later call never
	 * replaces the port or registers a second listener on it.
	 */
	private IShutter inputShutter = null;
	private IShutter outputShutter = null;

	/**
	 * Positions are updated by shutter listeners, so need to synchronize
	 */
	private volatile EShutterPosition inputPosition = EShutterPosition.NOT_INITIALIZED;
	/**
	 * Written by ShutterListener on the port's event thread and read by the getters, hence
	 * volatile.
	 */
	private volatile EShutterPosition outputPosition = EShutterPosition.NOT_INITIALIZED;

	/**
	 * c'tor only sets logger.
	 * @param selWrp
	 * @param logOrigin
	 */
	public AtsShutter(final ISel selWrp, final String logOrigin)
	{
		// Only SEL_SHUTTER is passed as the handled type.
		super((SelWrapper) selWrp, logOrigin, "AtsShutter", new ESelType[]
		{ ESelType.SEL_SHUTTER });
	}

	/**
	 * Called by selWrapper when all ports are available and operational. Will
	 * lookup all available shutters on the base level and registers itself as
	 * shutter event listener on the input tray / output tray shutters.
	 * @return true if shutters are availbale, false otherwise
	 */
	@Override
	protected boolean setDeviceReady()
	{
		logger.finer("setDeviceReady() entry");
		IShutter inshutter = null;
		IShutter outshutter = null;
		
		// get all shutter devices from base device...
		final List<ISelPort> portList = device.getPorts(ESelPortType.SHUTTER_CONTROL);
		// The first ATS_IN and the first ATS_OUT shutter win. Further shutters of the same type,
		// shutters of other types and non-shutter ports are only logged.
		for (final ISelPort port : portList) {
			switch(port.getPortClass()) {
				case SHUTTER: // We need SHUTTER_ATS_IN and SHUTTER_ATS_OUT
					if (((IShutter) port).getShutterType() == EShutterType.ATS_IN) {
						if (inshutter == null) {
							inshutter = (IShutter)port;
						} else {
							logger.warning("2nd input tray shutter ignored!");
						}
					} else if (((IShutter) port).getShutterType() == EShutterType.ATS_OUT) {
						if (outshutter == null) {
							outshutter = (IShutter)port;
						} else {
							logger.warning("2nd output tray shutter ignored!");
						}
					} else {
						logger.warning("Need ATS shutter, found type " + ((IShutter) port).getShutterType());
					}
					break;
				
				default:
					logger.warning("currently ignored: " + port.getLogicalPortName());
					break;
			}
		}
		// A port and its listener are adopted only while the field is still null, so repeated
		// readiness callbacks keep the original port and listener.
		if (inputShutter == null && inshutter != null) {
			inputShutter = inshutter;
			inputShutter.addEventListener(new ShutterListener(true));
		}
		if (outputShutter == null && outshutter != null) {
			outputShutter = outshutter;
			outputShutter.addEventListener(new ShutterListener(false));
		}
		// Both shutters are required. If only one was found it stays registered with its listener,
		// but ready is false.
		ready = inputShutter != null && outputShutter != null;
		if (ready) {
			try {
				// Read once here so the getters show the real state before the first event
				// arrives. An I/O failure on either read leaves ready false, although the
				// listeners remain registered.
				inputPosition = inputShutter.getPosition();
				outputPosition = outputShutter.getPosition();
			}
			catch (final JddIoException jio) {
				ready = false;
			}
		}

		logger.finer("setDeviceReady() exit, result=" + ready);
		return ready;
	}

	/**
	 * Called by SelWrapper base class if not all required ports are available
	 * and working. Resets the ready flag.
	 */
	@Override
	protected void setDeviceFailure()
	{
		logger.finer("setDeviceFailure() entry");
		ready = false;
		logger.finer("setDeviceFailure() exit");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isDeviceReady()
	{
		return ready;
	}

	/**
	 * Open input tray shutter.
	 * @return true if opening succeeded
	 * @throws JddIoException
	 */
	public boolean openInputTray() throws JddIoException
	{
		logger.fine("openInputTray() entry");
		
		// Returns false without touching the hardware when the device is not ready.
		boolean success = openShutter(inputShutter);
		logger.fine("openInputTray() returns " + success);
		return success;
	}

	/**
	 * Close input tray shutter.
	 * @return true if closing succeeded
	 * @throws JddIoException
	 */
	public boolean closeInputTray() throws JddIoException
	{
		logger.fine("closeInputTray() entry");

		boolean success = closeShutter(inputShutter);
		logger.fine("closeInputTray() returns " + success);
		return success;
	}

	/**
	 * Return current position ( opened, closed) of input tray shutter.
	 * @return shutter positon
	 */
	public EShutterPosition getInputPosition()
	{
		logger.fine("getInputPosition() returns " + inputPosition);
		return inputPosition;
	}

	/**
	 * Open output tray shutter.
	 * @return true if shutter open succeeded
	 * @throws JddIoException
	 */
	public boolean openOutputTray() throws JddIoException
	{
		logger.fine("openOutputTray() entry");

		boolean success = openShutter(outputShutter);
		logger.fine("openOutputTray() returns " + success);
		return success;
	}

	/**
	 * Close output tray shutter.
	 * @return true if closing succeeded
	 * @throws JddIoException
	 */
	public boolean closeOutputTray() throws JddIoException
	{
		logger.fine("closeOutputTray() entry");

		boolean success = closeShutter(outputShutter);
		logger.fine("closeOutputTray() returns " + success);
		return success;
	}

	/**
	 * Return current position ( opened, closed) of output tray shutter.
	 * @return shutter position
	 */
	public EShutterPosition getOutputPosition()
	{
		logger.fine("getOutputPosition() returns " + outputPosition);
		return outputPosition;
	}

	/**
	 * Try opening shutter, up to {@link #openRetryCount} times until success.
	 * If open fails {@link #openRetryDelay} is waited before trying again.
	 * If the retry count is exceeded, false is returned without entering an
	 * error state.
	 * @param shutter to be opened
	 * @return true if open succeeded
	 * @throws JddIoException
	 */
	private boolean openShutter(final IShutter shutter) throws JddIoException
	{
		boolean success = false;
		if(ready == true) {			
			// The count is the total number of attempts, not extra retries. The default of 1 means
			// a single try, and a failed try still waits 100 ms before false is returned. A
			// JddIoException from open() ends the loop and propagates.
			for (int i = 0; (i < openRetryCount) && !success; i++) {
				success = shutter.open();
				if (!success) {
					delay(openRetryDelay);
					logger.fine("open shutter failed, retry count " + i);
				}
			}
		}
		return success;
	}

	/**
	 * Try closing shutter, up to {@link #closeRetryCount} times until success.
	 * If close fails the shutter is opened again and {@link #closeRetryDelay}
	 * is waited before trying again. If the retry count is exceeded, false
	 * is returned without entering an error state.
	 * @param shutter to be closed
	 * @return true if close succeeded
	 * @throws JddIoException
	 */
	private boolean closeShutter(final IShutter shutter) throws JddIoException
	{
		boolean success = false;
		if(ready == true) {			
			for (int i = 0; (i < closeRetryCount) && !success; i++) {
				// Each failed close reopens the shutter before waiting, so every attempt starts
				// from the open position. The return value of that open() is not checked. With the
				// defaults, two failures cost 2 × 500 ms of waiting plus device time.
				success = shutter.close();
				if (!success) {
					shutter.open();
					delay(closeRetryDelay);
					logger.fine("close shutter failed, retry count " + i);
				}
			}
		}
		
		return success;
	}

	/**
	 * @return
	 */
	public int getOpenRetryCount()
	{
		return openRetryCount;
	}

	/**
	 * Method will check value range (1..10). The Value set here will determine
	 * how many times opening the shutter will be tried
	 * if the shutter does not open properly at the first
	 * attempt.
	 * @param openshutterRetryCount
	 */
	public void setOpenRetryCount(final int openshutterRetryCount)
	{
		// Range is 1..10 inclusive; 0 would mean no attempt at all.
		if (openshutterRetryCount < 1 || openshutterRetryCount > 10) {
			throw new IllegalArgumentException("inv retry count " + openshutterRetryCount);
		}
		this.openRetryCount = openshutterRetryCount;
	}

	/**
	 * @return
	 */
	public int getOpenRetryDelay()
	{
		return openRetryDelay;
	}

	/**
	 * @param openRetryDelay
	 */
	public void setOpenRetryDelay(final int openRetryDelay)
	{
		// 0 is allowed and means retry without waiting.
		if (openRetryDelay < 0) {
			throw new IllegalArgumentException("inv retry delay " + openRetryDelay);
		}
		this.openRetryDelay = openRetryDelay;
	}

	/**
	 * @return
	 */
	public int getCloseRetryCount()
	{
		return closeRetryCount;
	}

	/**
	 * @param closeRetryCount
	 */
	public void setCloseRetryCount(final int closeRetryCount)
	{
		// Same 1..10 range as the open count.
		if (closeRetryCount < 1 || closeRetryCount > 10) {
			throw new IllegalArgumentException("inv retry count " + closeRetryCount);
		}
		this.closeRetryCount = closeRetryCount;
	}

	/**
	 * @return
	 */
	public int getCloseRetryDelay()
	{
		return closeRetryDelay;
	}

	/**
	 * Default: 500 millis
	 * @param closeRetryDelay
	 */
	public void setCloseRetryDelay(final int closeRetryDelay)
	{
		if (closeRetryDelay < 0) {
			throw new IllegalArgumentException("inv retry delay " + closeRetryDelay);
		}
		this.closeRetryDelay = closeRetryDelay;
	}

	/*
	 * retry settings for opening and closing the shutters
	 */
	private int openRetryCount = 1;
	/**
	 * Defaults in milliseconds: 1 open attempt with a 100 ms wait, 2 close attempts with a 500 ms
	 * wait.
	 */
	private int openRetryDelay = 100;
	private int closeRetryCount = 2;
	private int closeRetryDelay = 500;

	/**
	 * Listener created for input tray and output tray shutter supervizing
	 * them and forwarding an application event if shutter position changes.
	 * 
	 */
	private class ShutterListener implements IPortChangedListener
	{
		private final boolean isInputTrayListener; 
		
		/**
		 * c'tor to decide if lister supervises input (true) or
		 * output tray shutter (false).
		 * @param isInputTray
		 */
		public ShutterListener(final boolean isInputTray) {
			this.isInputTrayListener = isInputTray;
		}
		
		
		/**
		 * @param status
		 */
		@Override
		public void portStatusChanged(final IPortStatus status)
		{
		    // Assumes the shutter port always reports a ShutterStatus; any other IPortStatus
		    // throws ClassCastException here.
		    final ShutterStatus shutterStatus = (ShutterStatus)status;
		    
			if (isInputTrayListener) {
				inputPosition = shutterStatus.getShutterPosition();
			}
			else {
				outputPosition = shutterStatus.getShutterPosition();
			}
			// Position is stored before firing, because fireStatusEvent reads it back from the
			// field.
			fireStatusEvent(isInputTrayListener);
		}

	}

	/**
	 * This is a simple multicast event listener implementation
	 * for shutter control on ATS modules.
	 * It will notify all registered listeners whenever a supervized shutter
	 * changes its status.
	 */
	private final ArrayList<IShutterEventListener> listeners = new ArrayList<IShutterEventListener>(5);

	/**
	 * Add passed ShutterStatusListener to list of listeners (if not already contained)
	 * to receive shutter status change events.
	 * @param listener to be added
	 */
	public synchronized void addShutterListener(final IShutterEventListener listener)
	{		
		// Duplicates (by equals) are ignored, so a listener is notified at most once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove passed ShutterStatusListener from list of listeners (if contained).
	 * @param listener to be removed
	 */
	public synchronized void removeShutterListener(final IShutterEventListener listener)
	{		
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Notify all registered listeners of shutter status change.
	 * @param isInputTray: true if input tray shutter has changed, false
	 * in case of output tray shutter.
	 */
	private void fireStatusEvent(final boolean isInputTray)
	{
		EShutterPosition newPosition;
		String shutterName;
		if (isInputTray) {
			newPosition = inputPosition;
			shutterName = inputShutter.getLogicalPortName();
		} else {
			newPosition = outputPosition;
			shutterName = outputShutter.getLogicalPortName();
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("shutterName status change: newPosition = " + newPosition);
		}
		
		// send event to all registered listeners
		final ArrayList<IShutterEventListener> listenersCopy;
		// The list is copied under the lock and iterated outside it. Listeners can then add or
		// remove themselves during processEvent without ConcurrentModificationException, and
		// callbacks do not run while holding this monitor.
		synchronized (this) {
			if (listeners.isEmpty()) {
				return;
			}
			listenersCopy = (ArrayList<IShutterEventListener>) listeners.clone();
		}

		final ShutterEvent event = new ShutterEvent(this, shutterName, newPosition, false);

		// Runs on the shutter port's event thread. An exception thrown by one listener skips the
		// remaining ones.
		for (final IShutterEventListener listener : listenersCopy) {
			listener.processEvent(event);
		}
	}
	
	/**
	 * @return status of class as a String
	 */
	@Override
	public String toString()
	{
		return "AtsShutter[ready=" + ready + ",input=" + inputPosition + ",output=" + outputPosition + "]";
	}

}
