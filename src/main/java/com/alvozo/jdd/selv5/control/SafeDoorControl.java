package com.alvozo.jdd.selv5.control;

import com.jniwrapper.LibraryNotFoundException;
import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.EDoorPosition;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

/**
 * Watches the safe door, boltwork and service door sensors and controls the soft lock.
 */
public class SafeDoorControl extends ASelControl {

	/**
	 * Static, so all instances share it, and each constructor resets every entry to UNKNOWN.
	 * UNKNOWN matches no polled position, so the first poll of each door always counts as a
	 * change.
	 */
	private static HashMap<String, EDoorPosition> doorNames = new HashMap<String, EDoorPosition>();

	/**
	 * Maps a door name to the sensor name used in events. Unlike doorNames, entries are never
	 * removed here.
	 */
	private final static HashMap<String, String> doorSensorNames = new HashMap<String, String>();

	/** name for the safe door sensor */
	private static final String SAFE_DOOR_NAME = "DOOR_SAFE";
	/** name for the service door sensor */
	private static final String SERVICE_DOOR_NAME = "SERVICE_DOOR";
	/** name for the safe door boltwork sensor */
	private static final String SAFE_DOOR_BOLTWORK_NAME = "DOOR_SAFE_BOLTWORK";

	private static final String SAFE_DOOR_SENSOR = "SafeDoorSensor";
	private static final String SERVICE_DOOR_SENSOR = "ServiceDoorSensor";
	private static final String SAFE_DOOR_BOLTWORK_SENSOR = "SafeDoorBoltWorkSensor";

	private static final String SOFTLOCK_SENSOR = "SoftLockSensor";

	/**
	 * Guarded by this; fireStatusEvent copies it under that lock before calling the listeners.
	 */
	private final ArrayList<IInputEventListener> listeners = new ArrayList<IInputEventListener>(5);

	private IDigitalInput safeDoor = null;			// safe door status (open/closed)
	private volatile boolean readySafeDoor = false;			// not initialized
	private volatile boolean doorOpen = false;
	private volatile boolean serviceDoorOpen = false;

	private IDigitalInput safeBoltwork = null;		// safe door bolt work status (locked/unlocked)
	private volatile boolean readyBoltWork = false;			// not initialized
	private volatile boolean boltworkOpen = false;
	private volatile boolean boltworkAvailable = false;

	private volatile boolean doorThrRunning = false;

	private boolean safeDoorListenerAdded = false;
	private boolean boltworkListenerAdded = false;
	private boolean softLockListenerAdded = false;

	private IDigitalInput softLockSensor = null;
	private IDigitalOutput softLockPower = null;
	private volatile boolean readySoftLock = false;				// initialized? (is in SetDeviceReady set true)
	private volatile boolean softLockAvailable = false;			// is there the possiblity to activate smartSoftlock
	private TimerControlThread tmCntrl = null;
	/**
	 * The timer thread waits on this monitor; abortTimeControl notifies it to end the current wait
	 * early.
	 */
	private Object timeCnrlSync = new Object();					// object through which the threads communicate

	private ScheduledExecutorService exec = null;

	private volatile boolean allowServiceDoorEvent = false;

	/**
	 * Opens the CscW32Handler if a device is present; if jniwrap.dll can not be loaded, no handler is used.
	 */
	public SafeDoorControl(ISel owner, String logOrigin) {
		super((SelWrapper) owner, logOrigin, SAFE_DOOR_SENSOR, new ESelType[] { ESelType.SEL_CTM });

		doorNames.clear();
		doorNames.put(SAFE_DOOR_NAME, EDoorPosition.UNKNOWN);
		doorNames.put(SERVICE_DOOR_NAME, EDoorPosition.UNKNOWN);
		doorNames.put(SAFE_DOOR_BOLTWORK_NAME, EDoorPosition.UNKNOWN);

		doorSensorNames.clear();
		doorSensorNames.put(SAFE_DOOR_NAME, SAFE_DOOR_SENSOR);
		doorSensorNames.put(SERVICE_DOOR_NAME, SERVICE_DOOR_SENSOR);
		doorSensorNames.put(SAFE_DOOR_BOLTWORK_NAME, SAFE_DOOR_BOLTWORK_SENSOR);

		exec = Executors.newSingleThreadScheduledExecutor();

		if(device != null) {
			// Any failure to load the native handler leaves cPort null. The status getters then
			// return cached values and no polling thread is started.
			try {
				cPort = CscW32Handler.getInstance();
				if(cPort != null) {
					AsyncOpenThread openThread = new AsyncOpenThread();
					openThread.execute();
				}
			} catch(ExceptionInInitializerError initEx) {
				cPort = null;
				logger.fine("Can not initialize jniwrap.dll!");
			} catch(NoClassDefFoundError noClass) {
				cPort = null;
				logger.fine("Can not initialize jniwrap.dll!");
			} catch(LibraryNotFoundException libEx) {
				cPort = null;
			} catch(Exception ioEx) {
				cPort = null;
			}
		}
	}

	/**
	 * Enables or disables service door events; only takes effect if a CscW32Handler is present.
	 */
	public void enableServiceDoorEvent(boolean allowServiceDoorEvent) {
		// Without a native handler the flag stays false and the service door is never reported as
		// moved.
		if(cPort != null) {
			this.allowServiceDoorEvent = allowServiceDoorEvent;
		}
	}

	@Override
	protected boolean setDeviceReady() {
		logger.finer("setDeviceReady() entry");

		boolean prevState = readySafeDoor;

		if(safeDoor == null) {
			// Named ports are looked up first; the SEL_PS fallbacks below run only when these are
			// missing.
			List<ISelPort> portList = device.getPorts("DOOR_SAFE");
			if(!portList.isEmpty())
				safeDoor = (IDigitalInput)portList.get(0);
		}

		if(safeBoltwork == null) {
			List<ISelPort> portList = device.getPorts("DOOR_SAFE_BOLTWORK");
			if(!portList.isEmpty())
				safeBoltwork = (IDigitalInput)portList.get(0);
		}

		if(softLockSensor == null) {
			List<ISelPort> portList = device.getPorts("SOFTLOCK_SENSOR");
			if(!portList.isEmpty())
				softLockSensor = (IDigitalInput)portList.get(0);
		}

		if( softLockPower == null ) {
			List<ISelPort> portList = device.getPorts("SOFTLOCK_POWER");
			if(!portList.isEmpty())
				softLockPower = (IDigitalOutput)portList.get(0);
		}

		// fall back to the generic SEL_PS input for the safe door
		if( safeDoor == null ) {
			 List<IDigitalInput> portList = device.getDigitalInputPorts();

			 for(IDigitalInput port : portList)
				 if(port.getSelType() == ESelType.SEL_PS &&
					 "DIGITALIN1".equals(port.getLogicalPortName())) {
					 safeDoor = port;
					 // The rename is needed because InputPortListener and later lookups match on
					 // the logical name, not on DIGITALIN1.
					 safeDoor.setLogicalPortName(SAFE_DOOR_NAME);
					 break;
				 }
		}

		// fall back to the generic SEL_PS input for the softlock sensor
		if(softLockSensor == null) {
			List<IDigitalInput> portList = device.getDigitalInputPorts();

			for(IDigitalInput port : portList)
				if(port.getSelType() == ESelType.SEL_PS &&
					"DIGITALIN3".equals(port.getLogicalPortName())) {
					softLockSensor = port;
					// InputPortListener matches on this exact name.
					softLockSensor.setLogicalPortName("SOFTLOCK_SENSOR");
					break;
				}
		}

		if(softLockPower == null) {
			List<IDigitalOutput> outPortList = device.getDigitalOutputPorts();

			for(IDigitalOutput port : outPortList)
				if(port.getSelType() == ESelType.SEL_PS &&
					"PWROUT1".equals(port.getLogicalPortName())) {
					softLockPower = port;
					softLockPower.setLogicalPortName("SOFTLOCK_POWER");
					break;
				}
		}

		readySafeDoor = safeDoor != null;
		readyBoltWork = safeBoltwork != null;
		// The softlock is ready only when both the sensor and the power port were found.
		readySoftLock = softLockSensor != null && softLockPower != null;

		if(readySafeDoor) {
			if(!safeDoorListenerAdded) {
				safeDoor.addEventListener(new InputPortListener());
				safeDoorListenerAdded = true;
			}
			try {
				doorOpen = safeDoor.isHigh();
			} catch(JddIoException jio) {
				// A read failure marks the safe door not ready even though its port was found.
				readySafeDoor = false;
			}
		}

		logger.finer("setDeviceReady() , safeDoor ready =" + readySafeDoor);

		// The event fires only when readiness changed during this call.
		if(prevState != readySafeDoor) {
			InputEvent event = new InputEvent(this, SAFE_DOOR_SENSOR, readySafeDoor, doorOpen);
			fireStatusEvent(event);
		}

		prevState = boltworkAvailable;
		if(readyBoltWork) {
			if(!boltworkListenerAdded) {
				safeBoltwork.addEventListener(new InputPortListener());
				boltworkListenerAdded = true;
			}
			try {
				boltworkOpen = safeBoltwork.isHigh();
				boltworkAvailable = true;
			} catch(JddIoException jio) { 
				readyBoltWork = false;
				boltworkAvailable = false;
			}
		}

		logger.finer("setDeviceReady() , safeBoltwork ready =" + readyBoltWork);
		if(prevState != readyBoltWork) {
			InputEvent event = new InputEvent(this, SAFE_DOOR_BOLTWORK_SENSOR, readyBoltWork, boltworkOpen);
			fireStatusEvent(event);
		}

		prevState = softLockAvailable;
		if(readySoftLock) {
			if(!softLockListenerAdded) {
				softLockSensor.addEventListener(new InputPortListener());
				softLockListenerAdded = true;
			}
			try {
				// A low sensor input means the softlock mechanism is present.
				softLockAvailable = !softLockSensor.isHigh();
			} catch(JddIoException jio) {
				readySoftLock = false;
				softLockAvailable = false;
			}
		}

		if(softLockAvailable) {
			// A present softlock is switched on at once, with no delay.
			softLockOn(0);
		}

		logger.finer("setDeviceReady() , softLock ready =" + readySoftLock);
		if(prevState != readySoftLock) {
			InputEvent event = new InputEvent(this, SOFTLOCK_SENSOR, readySoftLock, softLockAvailable);
			fireStatusEvent(event);
		}

		logger.finer("setDeviceReady() exit, result=" + (readySafeDoor | readySoftLock | readyBoltWork));

		// Ready if any single part is ready; the other parts may still be unavailable.
		ready = readySafeDoor | readySoftLock | readyBoltWork;
		return ready;
	}

	@Override
	protected void setDeviceFailure() {
		logger.finer("setDeviceFailure() entry");

		if(readySafeDoor) {
			readySafeDoor = false;
			// zur Info, Event verschicken
			InputEvent event = new InputEvent(this, SAFE_DOOR_SENSOR, readySafeDoor, doorOpen);
			fireStatusEvent(event);

			if(softLockSensor != null) {
				event = new InputEvent(this, SOFTLOCK_SENSOR, readySoftLock, softLockAvailable);
				fireStatusEvent(event);
			}
		}

		if(readyBoltWork) {
			readyBoltWork = false;

			InputEvent event = new InputEvent(this, SAFE_DOOR_BOLTWORK_SENSOR, readyBoltWork, boltworkOpen);
			fireStatusEvent(event);
		}
		if(readySoftLock) {
			readySoftLock = false;
			InputEvent event = new InputEvent(this, SOFTLOCK_SENSOR, readySoftLock, softLockAvailable);
			fireStatusEvent(event);
		}
		logger.finer("setDeviceFailure() exit");
	}

	/**
	 * Ready if any of the safe door, softlock or boltwork sensors is ready.
	 */
	@Override
	protected boolean isDeviceReady() {
		return readySafeDoor | readySoftLock | readyBoltWork;
	}

	public boolean isDoorOpen() {
		if(cPort != null) {
			try {
				// A failed read keeps the last cached value.
				doorOpen = cPort.getDigiIoStatus(SAFE_DOOR_NAME);
			} catch(JddIoException ddevEx) {}
		}
		return doorOpen;
	}

	public boolean isBoltWorkAvailable() {
		return boltworkAvailable;
	}

	public boolean isBoltworkOpen() {
		if(cPort != null) {
			try {
				boltworkOpen = cPort.getDigiIoStatus(SAFE_DOOR_BOLTWORK_NAME);
			} catch(JddIoException ddevEx) {
				logger.finer("isBoltworkOpen cPort.getDigiIOStatus(SAFE_DOOR_BOLTWORK) failed.");
			}
		}
		return boltworkOpen;
	}

	public boolean isServiceDoorOpen() {
		if(cPort != null) {
			try {
				serviceDoorOpen = cPort.isAnyDoorOpen();
			} catch(JddIoException ddevEx) {
				// Unlike the other getters, a failed read reports the service door as closed.
				serviceDoorOpen = false;
			}
		}
		return serviceDoorOpen;
	}

	public boolean isSoftLockAvailable() {
		return softLockAvailable;
	}

	/**
	 * switch softlock to on mode
	 * @param delay time to wait before the softlock is switched
	 * @return true if sl status is on and false if sl status is off
	 */
	public boolean softLockOn(int delay) {
		logger.finer("softLockOn(" + delay + "ms) entry");

		// Without a softlock or power port no timer starts, and the return value only reflects the
		// current state.
		if(softLockAvailable && softLockPower != null) {
			// Wakes any running timer before the new one is started.
			abortTimeControl();
			tmCntrl = new TimerControlThread(delay, 0, true);
		}

		boolean isActive = isSoftLockActive();

		ArrayList<Serializable> flightRecParams = new ArrayList<Serializable>(); 
		flightRecParams.add("SaveDoorControl.softLockOn(" + delay + ")");
		flightRecParams.add("status = " + (isActive ? "active" : "not active"));
		DbgOut.writeFlightRecorder(this.device, "SaveDoorControl", flightRecParams);

		return isActive;
	}

	/**
	 * switch softlock to off time mode
	 * @param delay time to wait before the softlock is switched off
	 * @param offTime time the softlock stays off before it is switched on again
	 * @return true if sl status is on and false if sl status is off
	 */
	public boolean softLockOff(int delay, int offTime) {

		logger.finer("softLockOff(delay="+delay+",offTime="+offTime+") entry");

		// With offTime 0 the lock stays off after the delay; a positive offTime locks it again
		// afterwards. Example: softLockOff(1000, 5000) keeps the lock on for 1 s, off for 5 s,
		// then on again. A negative offTime matches no branch in run, so the lock stays on.
		boolean fEndStatus = offTime>0;

		if(softLockAvailable && softLockPower != null) {
			abortTimeControl();
			tmCntrl = new TimerControlThread(delay, offTime, fEndStatus);
		}

		boolean isActive = isSoftLockActive();

		ArrayList<Serializable> flightRecParams = new ArrayList<Serializable>(); 
		flightRecParams.add("SaveDoorControl.softLockOff(" + delay + "," + offTime + ")");
		flightRecParams.add("status = " + (isActive ? "active" : "not active"));
		DbgOut.writeFlightRecorder(this.device, "SaveDoorControl", flightRecParams);

		return isActive;
	}

	/**
	 * 
	 * @return the remaining delay of the running time control, 0 if there is none
	 */
	public long getRemainingLockTime() {
		long tm = 0L;

		boolean timeControlActive = false;

		logger.finer("getRemainingLockTime() entry");

		if(softLockAvailable && softLockPower != null) {
			// Only a live timer thread is asked; once it has finished the result is 0.
			if(tmCntrl != null && tmCntrl.isAlive()) {
				tm = tmCntrl.getRemainingTimeToUnlock();
				timeControlActive = true;
			}
		}

		logger.finer("getRemainingLockTime() exit, return = " + tm + "ms, timeControlActive = "+timeControlActive);
		return tm;
	}

	/**
	 * 
	 * @return the remaining off time of the running time control, 0 if there is none
	 */
	public long getRemainingUnlockTime() {
		long tm = 0L;

		boolean timeControlActive = false;

		logger.finer("getRemainingUockTime() entry");

		if(softLockAvailable && softLockPower != null) {
			if(tmCntrl != null && tmCntrl.isAlive()) {
				tm = tmCntrl.getRemainingTimeToLock();
				timeControlActive = true;
			}
		}

		logger.finer("getRemainingUnlockTime() exit, return: remainingUnlockTime = " + tm+"ms, timeControlActive = "+timeControlActive);
		return tm;
	}

	/**
	 * get softlock status
	 * @return boolean if softlock is on or off
	 */
	public boolean isSoftLockActive() {
		logger.finer("isSoftLockActive() entry");
		boolean isActive = false;
		if(softLockAvailable) {
			try {
				// The power output is inverted: low means the lock is on.
				isActive = !softLockPower.isHigh();
			} catch(JddIoException ddevEx) {
				logger.finer("isSoftLockActive() failed " + ddevEx.toString());
			}
		}
		logger.finer("isSoftLockActive() exit. (isActive = " + isActive + ")");
		return isActive;
	}

	/**
	 * checks whether the status of the door has changed
	 *
	 * @return if the door status has changed return true else false.
	 */
	private boolean hasDoorMoved(String doorName) {
		boolean fDoorChanged = false;

		// doorPosNew stays null when cPort is null, the port is unavailable or the name matches no
		// door. Null then differs from the stored position once and is stored.
		EDoorPosition doorPosNew = null, lastDoorPos = null;

		try {
			if(cPort != null) {
				if(doorName.compareToIgnoreCase(SAFE_DOOR_NAME) == 0) {
					if(cPort.isIoPortAvailable(doorName)) {
						readySafeDoor = true;
						doorOpen = cPort.getDigiIoStatus(doorName);
						doorPosNew = doorOpen ? EDoorPosition.OPEN : EDoorPosition.CLOSED;
					}
				} else if(doorName.compareToIgnoreCase(SAFE_DOOR_BOLTWORK_NAME) == 0) {
					if(cPort.isIoPortAvailable(doorName)) {
						readyBoltWork = true;
						boltworkOpen = cPort.getDigiIoStatus(doorName);
						doorPosNew = boltworkOpen ? EDoorPosition.UNLOCKED : EDoorPosition.LOCKED;
					}
				} else if(doorName.compareToIgnoreCase(SERVICE_DOOR_NAME) == 0) {
					if(!allowServiceDoorEvent) {
						// With service door events disabled the stored position is left unchanged
						// and no change is reported.
						doorPosNew = (EDoorPosition) doorNames.get(doorName);

						return false;
					} else {
						readySafeDoor = true;
						serviceDoorOpen = cPort.isAnyDoorOpen();
						doorPosNew = serviceDoorOpen ?  EDoorPosition.OPEN : EDoorPosition.CLOSED;
					}
				}
			}
			lastDoorPos = (EDoorPosition)doorNames.get(doorName);
			// Storing the new position means each state is reported only once.
			if(doorPosNew != lastDoorPos) {
				fDoorChanged = true;
				String s = doorName + " status old=" + lastDoorPos + ", new=" + doorPosNew;
				logger.log(Level.FINE, s);
				doorNames.put(doorName, doorPosNew);
			}
		} catch(JddIoException e) {
			// A read failure reports no change and keeps the stored position.
			logger.finer("Door status could not be read!!" + e.getMessage());
		}
		return fDoorChanged;
	}

	/**
	 * Registers a listener. For the first listener a thread is started that waits for
	 * status changes of the doors and notifies the registered listeners about them.
	 *
	 * @param listener listener which will be notified about the input changes
	 */
	public synchronized void addSafeDoorListener(IInputEventListener listener) {

		// Only the first listener starts the polling thread, and only when a native handler
		// exists.
		if(listeners.isEmpty()  && cPort != null) {

			// This will initialise the initial status of the door into the doorNames
			// because the thread function will handle the initial status before calling
			// the waiteForSelEvent.

			checkAvailabelDoors();

			// Iterates a copy of the keys because checkAvailabelDoors and hasDoorMoved change
			// doorNames.
			for(String drName : (new HashMap<String, EDoorPosition>(doorNames)).keySet()) {
				if(drName.compareToIgnoreCase("NONE") != 0) {
					hasDoorMoved(drName);
				}
			}

			exec.execute(new Runnable() {
				@Override
				public void run() {
					doorThrRunning = true;
					while(doorThrRunning) {

						try {
							// check for any door status changes
							for(String doorName : (new HashMap<String, EDoorPosition>(doorNames)).keySet()) {
								if(doorName.compareToIgnoreCase("NONE") != 0) {
									if(hasDoorMoved(doorName)) {

										String sensorName = null;
										if(doorName.startsWith(SAFE_DOOR_BOLTWORK_NAME)) {
											sensorName = SAFE_DOOR_BOLTWORK_SENSOR;
											EDoorPosition newPos = (EDoorPosition) doorNames.get(doorName);
											InputEvent event = new InputEvent(this, sensorName, readyBoltWork, newPos == EDoorPosition.UNLOCKED);
											fireStatusEvent(event);
										} else if(doorName.compareToIgnoreCase(SAFE_DOOR_NAME) == 0) {
											sensorName = SAFE_DOOR_SENSOR;
											EDoorPosition newPos = (EDoorPosition) doorNames.get(doorName);
											InputEvent event = new InputEvent(this, sensorName, readySafeDoor, newPos == EDoorPosition.OPEN);
											fireStatusEvent(event);
										} else if(doorName.startsWith(SERVICE_DOOR_NAME)) {
											sensorName = SERVICE_DOOR_SENSOR;
											EDoorPosition newPos = (EDoorPosition) doorNames.get(doorName);
											InputEvent event = new InputEvent(this, sensorName, readySafeDoor, newPos == EDoorPosition.OPEN);
											fireStatusEvent(event);
										}
									}
								}
							}

							// wait for an event
							logger.log(Level.FINEST, "SafeDoorControl.waiteForSelEvent()");
							// A false return ends the loop after the wait below.
							doorThrRunning = cPort.waitForCscSelEvent();
							synchronized(cPort.cEventSyncObject) {
								try {
									// Blocks until the handler notifies cEventSyncObject; all
									// doors are then polled again.
									cPort.cEventSyncObject.wait();
								} catch(InterruptedException e) {
									logger.log(Level.SEVERE, "", e);
								}

								logger.log(Level.FINEST, "SafeDoorControl.waiteForSelEvent() woke up.");
							}

							// Are we still running?
							if(doorThrRunning == false) {
								logger.log(Level.FINE, "SafeDoorControl.doorThread no longer running.");
								break;
							}

						} catch(Exception exc) {
							// Any exception is logged and the loop polls again.
							logger.log(Level.FINEST, "SafeDoorControl : Problem in cPort.selHeadLock!" + exc.getMessage());
						}
					}
				}
			});
		}

		// add the listener if it is not registered already
		if(listeners.contains(listener) == false) {

			listeners.add(listener);

			// fireStatusEvent delivers to every registered listener, not only the new one. Each
			// door is reported with its own state.
			for(String doorName : doorNames.keySet()) {

				if(doorName.compareToIgnoreCase("NONE")!=0) {

					String sensorName = (String)doorSensorNames.get(doorName);

					// Fire the status event to the newly added listener

					InputEvent event = new InputEvent(
							this, 									// source
							sensorName, 							// input name
							true,			 						// input state
							doorName.equals(SAFE_DOOR_BOLTWORK_NAME) ? boltworkOpen
									: doorName.equals(SERVICE_DOOR_NAME) ? serviceDoorOpen : doorOpen); // last known value

					fireStatusEvent(event);
				}
			}

			InputEvent event2 = new InputEvent(
					this, 									// source
					SOFTLOCK_SENSOR, 						// input name
					true,			 						// input state
					softLockAvailable);					 	// last known value

			fireStatusEvent(event2);	
		}	
	}

	/**
	 * Removes the listener from the listeners list.
	 *
	 * @param listener listener to be removed
	 */
	public synchronized void removeSafeDoorListener(IInputEventListener listener) {
		if(listeners.contains(listener) == true)
			listeners.remove(listener);

		if(listeners.isEmpty() && cPort != null) {
			// Removing the last listener aborts the handler wait that the polling thread blocks
			// on.
			cPort.abortWaitForCscSelEvent();
		}
	}

	private void checkAvailabelDoors() {

		HashMap<String, EDoorPosition> tmpDoorNames = new HashMap<String, EDoorPosition>();
		tmpDoorNames.putAll(doorNames);

		for(String drName : tmpDoorNames.keySet()) {
			if(drName.compareToIgnoreCase("NONE") != 0 && cPort != null) {
				try {
					if(!cPort.isIoPortAvailable(drName)) {
						// Removed doors are no longer polled. On a read failure the door stays in
						// the map.
						doorNames.remove(drName);
					}
				} catch(JddIoException jio) { }
			}
		}
	}

	private void fireStatusEvent(InputEvent event) {
		logger.finer("fireStatusEvent to all listener. Status: " + event.getInputName() + " State= " + event.getInputState() + ", Value=" + event.getLastKnownValue());

		ArrayList<IInputEventListener> ll;
		synchronized(this) {
			if(listeners.isEmpty()) {
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<IInputEventListener> lc = (ArrayList<IInputEventListener>)listeners.clone();
			ll = lc;
		}
		for(IInputEventListener li : ll) {
			li.processEvent(event);
		}
	}

	private class InputPortListener implements IPortChangedListener {
		@Override
		public void portStatusChanged(IPortStatus status) {

			// The cast assumes that only digital input ports register this listener, as in
			// setDeviceReady.
			DigitalIOStatus iostatus = (DigitalIOStatus)status;

			if(status.getLogicalPortName().equalsIgnoreCase(SAFE_DOOR_NAME)) {

				doorOpen = iostatus.isHigh();

				if(logger.isLoggable(Level.FINE)) {
					logger.fine("safe door status change: connected=" + readySafeDoor + ", door=" + (doorOpen ?  "open" : "closed"));
				}

				// Fire safe door event to listeners
				InputEvent event = new InputEvent(this, SAFE_DOOR_SENSOR, readySafeDoor, doorOpen);
				fireStatusEvent(event);
			}

			// Matches the name given by the fallback rename in setDeviceReady.
			if(status.getLogicalPortName().equalsIgnoreCase("SOFTLOCK_SENSOR")) {
				softLockAvailable = !iostatus.isHigh();

				if(logger.isLoggable(Level.FINE)) {
					logger.fine("softLock mechanism changed: connected=" + readySoftLock + ", softLockAvailable=" + softLockAvailable);
				}

				// Fire lock event to listeners
				InputEvent event = new InputEvent(this, SOFTLOCK_SENSOR, readySoftLock, softLockAvailable);
				fireStatusEvent(event);
			}

			if(status.getLogicalPortName().equalsIgnoreCase(SAFE_DOOR_BOLTWORK_NAME)) {
				boltworkOpen = iostatus.isHigh();
				InputEvent event = new InputEvent(this, SAFE_DOOR_BOLTWORK_SENSOR, readyBoltWork, boltworkOpen);
				fireStatusEvent(event);
			}
		}
	}

	/**
	 * switches internal softlock-io on or off.
	 * Hint that means inverted state of the smart softlock chip.
	 * @param newStatus what status would you like to get
	 */
	void switchSoftLock(boolean newStatus) {
		logger.finer("switchSoftLock("+newStatus+")");
		if(softLockAvailable && softLockPower != null) {
			try {
				if(newStatus) {
					// The output is inverted: setLow switches the lock on, matching how
					// isSoftLockActive reads it.
					softLockPower.setLow();
				} else {
					softLockPower.setHigh();
				}
			} catch(JddIoException ddevEx) {
				logger.finer("activateSoftLock(" + newStatus + ") failed " + ddevEx.toString());
			}
		}
	}

	/**
	 * Helps to abort the timed control thread.
	 */
	public void abortTimeControl() {
		synchronized(timeCnrlSync) {
			// The running flag of the current timer thread is cleared, so it skips its next
			// switching step when woken.
			if(tmCntrl != null) {
				tmCntrl.running = false;
			}
			timeCnrlSync.notifyAll();
		}
	}

	/**
	 * Thread for the implementaion of a timed control over the softlock mechanism.
	 */
	class TimerControlThread extends Thread {
		private boolean running = true;
		private boolean endState;
		private long delay = 0L;
		private long offTime = 0L;
		private long softUnlockTime;
		private long softReLockTime;
		/**
		 * True during the delay phase and false during the off phase. It selects which
		 * remaining-time getter returns a nonzero value.
		 */
		private boolean waitForUnlockActive = true;

		/**
		 * Constructor; switches the softlock on and starts the thread.
		 * @param timeDelay for switching on
		 * @param timeOff for switching off.
		 * @param endStatus softlock status at the end
		 */
		public TimerControlThread(int timeDelay, int timeOff, boolean endStatus) {
			logger.finer("TimerControlThread(timeDelay="+timeDelay+", timeOff="+timeOff+")");

			delay = timeDelay;
			offTime = timeOff;
			endState = endStatus;
			// These are absolute deadlines. For example, delay 1000 and timeOff 5000 started at t
			// give unlock at t+1000 and relock at t+6000.
			softUnlockTime = System.currentTimeMillis() + delay;
			softReLockTime = softUnlockTime + timeOff;
			// The lock is switched on at once, before the delay starts.
			switchSoftLock(true);
			start();
		}

		/**
		 * give the remaining time until the delay ends
		 * @return remaining delay time, 0 if no time remains
		 */
		public long getRemainingTimeToUnlock() {
			long tm = 0L;

			logger.finest("getRemainingTimeToUnlock() entry");

			if(softLockAvailable && softLockPower != null) {
				if(waitForUnlockActive) {
					long currTime = System.currentTimeMillis();

					if(currTime < softUnlockTime) {
						tm = softUnlockTime - currTime;
					}
				}
			}
			logger.finest("getRemainingTimeToUnlock() exit, return = " + tm + "ms.");
			return tm;
		}


		/**
		 * give the remaining time until the off time ends
		 * @return remaining off time, 0 if no time remains
		 */
		public long getRemainingTimeToLock() {
			long tm = 0L;

			logger.finest("getRemainingTimeToLock() entry");

			if(softLockAvailable && softLockPower != null) {
				if(!waitForUnlockActive) {
					long currTime = System.currentTimeMillis();

					if(currTime < softReLockTime) {
						tm = softReLockTime - currTime;
					}
				}
			}
			logger.finest("getRemainingTimeToLock() exit, return = " + tm + "ms.");
			return tm;
		}

		/**
		 * Waits for the delay, then switches the softlock according to off time and end state.
		 */
		@Override
		public void run() {
			logger.fine("THREAD IDENTIFIER: " + this.getId() + "#" + this.getName());

			while(running) {
				synchronized(timeCnrlSync) {
					try {
						waitForUnlockActive = true;
						// The +1 is needed because wait(0) would wait forever; a delay of 0
						// becomes 1 ms.
						timeCnrlSync.wait(delay + 1);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}

					if(running) {

						waitForUnlockActive = false;
						if(offTime == 0 && endState) {
							// Activate the softlock if end up on
							switchSoftLock(true);
						} else if(offTime == 0 && !endState) {
							// Deactivate the softlock if end up off
							switchSoftLock(false);
						} else if(offTime >= 0 ) {
							switchSoftLock(false);	// switch off
							try {
								// The same +1 rule applies. The lock stays off for offTime unless
								// the thread is notified early.
								timeCnrlSync.wait(offTime + 1);
							} catch(InterruptedException e) {
								e.printStackTrace();
							}

							if(endState) {
								switchSoftLock(true);
							}
						}
					}
					// The loop runs once: each thread performs one switching sequence and then
					// ends.
					running = false;
				}
			}
		}
	}
}
