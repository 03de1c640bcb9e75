/*
 * Runs as a background thread that connects SEL hardware to the intercomm message bus in both
 * directions. It uses one of two back ends: the CscW32Handler when it can be loaded, and otherwise
 * the ports of the SelWrapper. run() picks the back end, registers itself as listener, takes and
 * publishes a first snapshot, and then (CSCWSEL case only) loops on waitForCscSelEvent, re-polling
 * inputs and publishing what changed. The door, user-switch and unlock-request readings are kept
 * in three maps that the polling methods compare against and update. Incoming messages are
 * dispatched by name in intercommMessageReceived, and shutdown() unregisters and stops the loop.
 */
package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.IJddDevice;
import com.alvozo.jdd.IJddIntercommListenerV2;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.JddIntercomm;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.EDoorPosition;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.ESystemStatus;
import com.alvozo.jdd.selv5.data.EUserSwitchStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IFan;
import com.alvozo.jdd.selv5.interfaces.IMlc32;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.ISystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CdllMapperThr extends Thread implements IJddIntercommListenerV2 {
	private final Logger logger;
	/**
	 * Cleared by shutdown() from another thread and read by the event loop; the loop also
	 * overwrites it with each result of waitForCscSelEvent.
	 */
	private volatile boolean running = true;
	private final SelWrapper sel;
	/**
	 * Null selects the JDD-SEL branch in every method; it is assigned in run() before the listener
	 * is registered, so callbacks see the chosen back end.
	 */
	private CscW32Handler cPort;
	private JddIntercomm jddIntercom = null;
	/**
	 * These four flags are set only in the CSCWSEL case by tryOpenCscw; with the JDD-SEL back end
	 * they stay false.
	 */
	private boolean digiInUnlockReq1Avail = false;
	private boolean digiInUnlockReq2Avail = false;
	private boolean digiOutLock1Avail = false;
	private boolean digiOutLock2Avail = false;
	/**
	 * Keys are logical door port names; the map instance itself is published as the DOOR_STATUS
	 * value.
	 */
	private HashMap<String, EDoorPosition> doorMap = new HashMap<String, EDoorPosition>();
	private HashMap<String, EUserSwitchStatus> userSwitchMap = new HashMap<String, EUserSwitchStatus>();
	/**
	 * LOCK_1 and LOCK_2 hold the last level read from HEADUNLOCK_REQ_LB and HEADUNLOCK_REQ_SW, not
	 * the state of the lock outputs.
	 */
	private HashMap<String, Boolean> headLockMap = new HashMap<String, Boolean>();

	/**
	 * Only seeds the maps with defaults and touches no hardware; the first poll in run() reports
	 * any difference from these values as a change.
	 */
	public CdllMapperThr(SelWrapper selWrapper, Logger logger) {
		super("CdllMapperThread: ");
		this.logger = logger;
		this.sel = selWrapper;
		// default door states; in the CSCWSEL case doors without an IO-port are removed at runtime
		this.doorMap.put("DOOR_FRONTTOP", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTDOWN", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARTOP", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARDOWN", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTTOP_SC", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTDOWN_SC", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARTOP_SC", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARDOWN_SC", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTTOP_COIN", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTDOWN_COIN", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARTOP_COIN", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARDOWN_COIN", EDoorPosition.CLOSED);

		this.doorMap.put("DOOR_SAFE", EDoorPosition.CLOSED);
		// Starts as LOCKED, which is the value hasDoorMoved gives a false boltwork input in the
		// CSCWSEL case, so a false reading there is not a change; the JDD-SEL path only yields
		// OPEN or CLOSED, so its first poll of this door always differs.
		this.doorMap.put("DOOR_SAFE_BOLTWORK", EDoorPosition.LOCKED);
		this.doorMap.put("DOOR_FRONTTOP_JUMPER", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARTOP_JUMPER", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_FRONTDOWN_JUMPER", EDoorPosition.CLOSED);
		this.doorMap.put("DOOR_REARDOWN_JUMPER", EDoorPosition.CLOSED);
		// Both unlock-request levels start false, so a request input that is already high at
		// startup is counted as a change by the first poll.
		this.headLockMap.put("LOCK_1", new Boolean(false));
		this.headLockMap.put("LOCK_2", new Boolean(false));
		// ON_KEY alone starts as ON; the other three switches start OFF.
		this.userSwitchMap.put("ON_KEY", EUserSwitchStatus.ON);
		this.userSwitchMap.put("SPEAKER_KEY", EUserSwitchStatus.OFF);
		this.userSwitchMap.put("LCD_LIGHT_KEY", EUserSwitchStatus.OFF);
		this.userSwitchMap.put("SOP_KEY", EUserSwitchStatus.OFF);
	}

	/**
	 * @return the cPort (if cscwsel.dll and jniwrap.dll available)
	 */
	private CscW32Handler tryOpenCscw() {
		// Any failure to obtain the handler leaves cPort null, which makes every later call use
		// the JDD-SEL ports instead.
		try {
			cPort = CscW32Handler.getInstance();
			if (cPort != null) {
				new AsyncOpenThread().execute();
			}
		} catch (ExceptionInInitializerError initEx) {
			cPort = null; // CSCWSEL.DLL not there
			logger.fine("Can not initialize jniwrap.dll!");
		} catch (java.lang.NoClassDefFoundError noClass) {
			cPort = null; // CSCWSEL.DLL not there
			logger.fine("Can not initialize jniwrap.dll!");
		} catch (Exception ioEx) {
			cPort = null;
		}
		logger.finer("CdllMapperThr is using " + (cPort == null ? "JDD-SEV5" : "CSCWSEL.Dll"));
		// If a JddIoException occurs part-way, the flags already read keep their values and door
		// pruning stops where it was.
		if (cPort != null) { // CSCWSEL-case (only!): check available IO-Ports
			try {
				digiInUnlockReq1Avail = cPort.isIoPortAvailable("HEADUNLOCK_REQ_LB");
				digiInUnlockReq2Avail = cPort.isIoPortAvailable("HEADUNLOCK_REQ_SW");
				digiOutLock1Avail = cPort.isIoPortAvailable("HEADLOCK1");
				digiOutLock2Avail = cPort.isIoPortAvailable("HEADLOCK2");
				// Iterates over a copy because removing from doorMap while iterating its own key
				// set would throw ConcurrentModificationException; doors without an IO port drop
				// out of all later polls and DOOR_STATUS messages.
				HashMap<String, EDoorPosition> tempMap = new HashMap<String, EDoorPosition>();
				tempMap.putAll(this.doorMap);
				for (String doorName : tempMap.keySet()) {
					if (!cPort.isIoPortAvailable(doorName)) {
						doorMap.remove(doorName);
					}
				}
			} catch (JddIoException e) {
				logger.finest("CdllMapperThr.digiInUnlockReq not available");
			}
		}
		return cPort;
	}

	/**
	 * The listener is removed first so no further commands arrive; running is cleared before the
	 * wait is aborted so the loop can see it once waitForCscSelEvent returns.
	 */
	public synchronized void shutdown() {
		logger.fine("Event delivery thread shutdown() entry.");
		if (jddIntercom != null) {
			jddIntercom.removeListener(this);
		}
		this.running = false;
		if (cPort != null) {
			cPort.abortWaitForCscSelEvent();
		}
	}

	@Override
	public void run() {
		// Must happen before addListener so that intercommMessageReceived already finds the final
		// back end.
		cPort = tryOpenCscw(); // null if CSCWSEL.dll (and jniwrap.dll) could not be loaded
		jddIntercom = JddFactory.getJddIntercommunicator();
		if (jddIntercom != null)
			jddIntercom.addListener(this);
		// The door and switch polls bring the maps in line with the hardware, and the full maps
		// are then published even if nothing changed. The unlock-request poll stores the current
		// request levels, so the loop reacts only to later changes.
		this.hasDoorMoved();
		this.informInterCommDoorStatus();
		this.isUserSwitchPressed();
		this.informInterCommUserSwitch();
		this.isHeadUnlockRequested();
		this.isPowerOffPending();
		try {
			logger.log(Level.FINER, "CdllMapperThread running=" + running);
			// Only the CSCWSEL back end has an event loop.
			if (cPort != null) { // CSCWSEL-case
				while (running) {
					try {
						logger.log(Level.FINEST, "CdllMapperThread.waiteForSelEvent()");
						// A false result ends the loop, but only after the synchronized wait below
						// has returned.
						running = cPort.waitForCscSelEvent();
						// Waits on cEventSyncObject until it is notified before reading any
						// status, so the readings below see the results of the low-level
						// processing; an interrupt is logged and processing continues.
						synchronized (cPort.cEventSyncObject) {
							// Pause until notified that low level processing is complete.
							try {
								cPort.cEventSyncObject.wait();
							} catch (InterruptedException e) {
								logger.log(Level.SEVERE, "", e);
							}
							// Work is done by low level routine.
							logger.log(Level.FINEST, "CdllMapperThread.waiteForSelEvent() woke up!");
						}
						// Leaving here, after the wait and before polling, avoids a final round of
						// publishing once the loop has been told to stop.
						if (!running) {
							break;
						}
						ArrayList<Serializable> flightRecParams = new ArrayList<Serializable>();
						// The poll returns true on any change of either request input, rising or
						// falling. For example, LB going from false to true makes LOCK_1 true and
						// publishes UNLOCK_HEAD_REQUEST; when LB later drops back with SW still
						// false, both are false and the head is locked at once.
						if (this.isHeadUnlockRequested()) { // HEAD_UNLOCK_Event received from CscW32
							if (headLockMap.get("LOCK_1") || headLockMap.get("LOCK_2")) {
								logger.log(Level.FINER, "CdllMapperThread : UNLOCK_HEAD_REQUEST received from CscW32!");
								JddIntercomm jddIntercom = JddFactory.getJddIntercommunicator();
								jddIntercom.publishMessage(sel, EIntercommMessage.UNLOCK_HEAD_REQUEST.name(), new Object());
								flightRecParams.add("HEAD_UNLOCK_REQ received .");
								DbgOut.writeFlightRecorder(sel, "UNLOCK_HEAD", flightRecParams);
							} else { // no unlock request pending: head is locked and flightrecorded
								logger.log(Level.FINER, "CdllMapperThread : HEAD_LOCK_REQ received");
								flightRecParams.add("HEAD_LOCK_REQ received (Head closed).");
								DbgOut.writeFlightRecorder(sel, "LOCK_HEAD", flightRecParams);
								cPort.selHeadLock(1); // lock head
							}
						}
						// Not edge-triggered: each event in which the status still reads 2
						// publishes POWER_OFF again.
						if (this.isPowerOffPending()) { // POWER_OFF_Event received from CscW32
							logger.log(Level.FINER, "CdllMapperThread : POWER_OFF_EVENT received from CscW32!");
							// -- inform to do a clean shutdown!
							JddIntercomm jddIntercom = JddFactory.getJddIntercommunicator();
							jddIntercom.publishMessage(sel, EIntercommMessage.POWER_OFF.name(), new Object());
						}
						// Publishes the complete switch map, not just the switch that changed.
						if (this.isUserSwitchPressed()) { // USER_SWITCH_Event received from CscW32
							logger.log(Level.FINER, "CdllMapperThread : A UserSwitch has been pressed!");
							this.informInterCommUserSwitch(); // reply status of all switches
						}
						// Publishes the complete door map, including doors that did not move.
						if (this.hasDoorMoved()) { // DOOR_STATUS_CHANGED_Event received from CscW32
							logger.log(Level.FINER, "CdllMapperThread : A door has moved!");
							this.informInterCommDoorStatus(); // reply status of all doors
						}
					} catch (Exception exc) {
						logger.log(Level.FINEST, "CdllMapperThread : Problem in cPort.selHeadLock!" + exc.getMessage());
					}
				}
			} else { // JDD-SEL-case
				this.running = false;
			}
		} catch (Exception ex) {
			logger.log(Level.FINE, "Exeption in selheadLock()!" + ex.getMessage());
		}
		logger.fine("Event delivery thread terminated.");
	}

	private void informInterCommUserSwitch() {
		logger.log(Level.FINER, "CdllMapperThread : USER_SWITCH_Event received from CscW32!");
		JddIntercomm jddIntercom = JddFactory.getJddIntercommunicator();
		// Sends the whole userSwitchMap as the message value, with sel as the sender.
		jddIntercom.publishMessage(sel, EIntercommMessage.USER_SWITCH.name(), this.userSwitchMap);
	}

	private void informInterCommDoorStatus() {
		logger.log(Level.FINER, "CdllMapperThread : DOOR_STATUS_CHANGED_EVENT received from CscW32!");
		JddIntercomm jddIntercom = JddFactory.getJddIntercommunicator();
		// Sends the whole doorMap as the message value, with sel as the sender.
		jddIntercom.publishMessage(sel, EIntercommMessage.DOOR_STATUS.name(), this.doorMap);
	}

	/**
	 * Returns true only when selHeadLock(4) answers 'C'; with no cPort or on a read error,
	 * closeStatus stays 'M' and the result is false.
	 */
	private boolean areHeadDoorsClosed() {
		char closeStatus = 'M';
		boolean fRet = false;
		if (cPort != null) {
			try {
				closeStatus = cPort.selHeadLock(4);
			} catch (JddIoException e) {
				logger.finer("Status of HEAD_DOORs could not be read!!" + e.getMessage());
			}
		}
		if (closeStatus == 'C') {
			fRet = true;
		}
		return fRet;
	}

	/**
	 * Reads both request inputs from the active back end and treats an input that is absent or
	 * unread as false. It stores the new levels in headLockMap and returns true if either differs
	 * from the stored one. If a read fails after one value was taken, the other stays false and
	 * may be reported as a falling change.
	 */
	private boolean isHeadUnlockRequested() {
		boolean unlockReq1 = false;
		boolean unlockReq2 = false;
		boolean hasChanged = false;
		if (cPort != null) {
			try {
				if (digiInUnlockReq1Avail) {
					unlockReq1 = cPort.getDigiIoStatus("HEADUNLOCK_REQ_LB");
				}
				if (digiInUnlockReq2Avail) {
					unlockReq2 = cPort.getDigiIoStatus("HEADUNLOCK_REQ_SW");
				}
			} catch (JddIoException e) {
				logger.finer("HeadLockRequestStatus could not be read!!" + e.getMessage());
			}
		} else { // JDD-SEL-case
			// Only the first port of each name is read, and it is cast to IDigitalInput.
			IDigitalInput unLockPort1;
			IDigitalInput unLockPort2;
			try {
				List<ISelPort> unLockPorts = sel.getPorts("HEADUNLOCK_REQ_LB");
				if (!unLockPorts.isEmpty()) {
					unLockPort1 = (IDigitalInput) unLockPorts.get(0);
					unlockReq1 = unLockPort1.isHigh();
				}
				unLockPorts = sel.getPorts("HEADUNLOCK_REQ_SW");
				if (!unLockPorts.isEmpty()) {
					unLockPort2 = (IDigitalInput) unLockPorts.get(0);
					unlockReq2 = unLockPort2.isHigh();
				}
			} catch (JddIoException ioEx) {
				logger.finer("HeadLockRequestStatus could not be read!!" + ioEx.getMessage());
			}
		}
		// Autoboxing stores the new primitive as a Boolean, so the next call can compare with
		// booleanValue() again.
		if (headLockMap.get("LOCK_1").booleanValue() != unlockReq1) {
			headLockMap.put("LOCK_1", unlockReq1);
			hasChanged = true;
		}
		if (headLockMap.get("LOCK_2").booleanValue() != unlockReq2) {
			headLockMap.put("LOCK_2", unlockReq2);
			hasChanged = true;
		}
		return hasChanged;
	}

	/**
	 * Keeps no state, so it reports the current condition rather than a change: with CSCWSEL a
	 * status equal to 2, otherwise the first system port reporting SHUTDOWN. No system port or a
	 * read failure gives false.
	 */
	private boolean isPowerOffPending() {
		boolean powerOffPending = false;
		try {
			if (cPort != null) {
				int iSystemStatus = cPort.getSystemStatus();
				if (iSystemStatus == 2) {
					powerOffPending = true;
				}
			} else { // JDD-SEL-case
				List<ISystem> systemPorts = sel.getSystemPorts();
				if (!systemPorts.isEmpty()) {
					ISystem systemPort = (ISystem) systemPorts.get(0);
					ESystemStatus systemStatus = systemPort.getSystemStatus();
					if (systemStatus == ESystemStatus.SHUTDOWN) {
						powerOffPending = true;
					}
				}
			}
		} catch (JddIoException e) {
			logger.finer("PowerOffPending status could not be read!!" + e.getMessage());
		}
		return powerOffPending;
	}

	/**
	 * Compares fresh readings with doorMap, stores each new position, and returns true if any door
	 * changed. A JddIoException stops the scan, but positions already stored and a true result
	 * found so far are kept.
	 */
	private boolean hasDoorMoved() {
		boolean anyDoorMoved = false;
		try {
			if (cPort != null) { // scw-case
				// Iterates over a copy of the map so doorMap can be updated inside the loop;
				// availability is checked again on every poll.
				for (String doorName : new HashMap<String, EDoorPosition>(doorMap).keySet()) {
					if (cPort.isIoPortAvailable(doorName)) {
						boolean doorStatNew = cPort.getDigiIoStatus(doorName);
						EDoorPosition doorPosNew = doorStatNew ? EDoorPosition.OPEN : EDoorPosition.CLOSED; // false means door closed!!!
						// For boltwork the positions are OPEN or LOCKED, never CLOSED: true gives
						// OPEN and false replaces CLOSED with LOCKED.
						if (doorName.indexOf("BOLTWORK", 0) >= 0) {
							if (doorStatNew == false) { // false means boltwork locked!!!
								doorPosNew = EDoorPosition.LOCKED; // could also differ from closed to locked!
							}
						}
						EDoorPosition doorPosOld = doorMap.get(doorName);
						if (doorPosNew != doorPosOld) {
							anyDoorMoved = true;
							String s = "C-CddlMapper.hasDoorMoved(): " + doorName + " status old=" + doorPosOld + ", new=" + doorPosNew;
							logger.log(Level.FINE, s);
							doorMap.put(doorName, doorPosNew);
						}
					}
				}
			} else { // sel-case
				// Only inputs whose names start with DOOR and that are already keys in doorMap are
				// considered; map doors without an input keep their constructor default.
				List<IDigitalInput> digiIns = sel.getDigitalInputPorts();
				for (IDigitalInput inPort : digiIns) {
					String inPortName = inPort.getLogicalPortName();
					if (inPortName.startsWith(("DOOR"))) {
						if (this.doorMap.containsKey(inPortName)) { // handle only doors in doorMap!!! others are not available!
							boolean doorStatNew = inPort.isHigh();
							EDoorPosition doorPosOld = doorMap.get(inPortName);
							EDoorPosition doorPosNew = doorStatNew ? EDoorPosition.OPEN : EDoorPosition.CLOSED;
							if (doorPosNew != doorPosOld) {
								anyDoorMoved = true;
								String s = "J-CddlMapper.hasDoorMoved(): " + inPortName + " status old=" + doorPosOld + ", new=" + doorPosNew;
								logger.log(Level.FINE, s);
								doorMap.put(inPortName, doorPosNew);
							}
						}
					}
				}
			}
		} catch (JddIoException e) {
			logger.finer("Door status could not be read!!" + e.getMessage());
		}
		return anyDoorMoved;
	}

	/**
	 * Refreshes userSwitchMap from the active back end and returns true if any switch status
	 * changed. With CSCWSEL each key is read through a matching LED status port. With JDD-SEL each
	 * matching STATUS input is mapped back to its key. A missing port sets NOT_AVAILABLE without
	 * counting as a change.
	 */
	private boolean isUserSwitchPressed() {
		boolean anySwitchChanged = false;
		try { // in this case, all available switches are treated!
			if (cPort != null) { // scw-case
				for (String switchName : new HashMap<String, EUserSwitchStatus>(userSwitchMap).keySet()) {
					String swName = "";
					if (switchName.compareToIgnoreCase("ON_KEY") == 0) {
						swName = "ON_LED_STATUS"; // for inquiring status of ON_LED!
					} else if (switchName.compareToIgnoreCase("SOP_KEY") == 0) {
						swName = "SOP_LED_STATUS"; // for inquiring status of SOP_LED!
					} else if (switchName.compareToIgnoreCase("LCD_LIGHT_KEY") == 0) {
						// for inquiring status of LCD_LIGHT must be handled slightly different
						swName = "LCD_LED_STATUS";
						EUserSwitchStatus oldLcdStat = userSwitchMap.get(switchName);
						String selStat = cPort.readSelStatus();
						// The status string needs at least 20 characters; a shorter one throws
						// StringIndexOutOfBoundsException, which the JddIoException catch in this
						// method does not handle. 'D' maps to ON, 'O' to OFF, and anything else to
						// NOT_AVAILABLE.
						if (selStat.charAt(19) == 'D') {
							userSwitchMap.put(switchName, EUserSwitchStatus.ON);
						} else if (selStat.charAt(19) == 'O') {
							userSwitchMap.put(switchName, EUserSwitchStatus.OFF);
						} else {
							userSwitchMap.put(switchName, EUserSwitchStatus.NOT_AVAILABLE);
						}
						if (userSwitchMap.get(switchName) != oldLcdStat) {
							anySwitchChanged = true;
						}
						// Skips the IO-port lookup below, which the LCD key never uses.
						continue; // the LCD switch is taken from the SEL status string only
					} else if (switchName.compareToIgnoreCase("SPEAKER_KEY") == 0) {
						swName = "SPEAKER_LED_STATUS";
					} else {
						// Map keys other than the four known switches are not read.
						continue;
					}
					if (cPort.isIoPortAvailable(swName)) {
						boolean swStatNew = cPort.getDigiIoStatus(swName); // can be read in scw module!
						EUserSwitchStatus swPosNew = swStatNew ? EUserSwitchStatus.ON : EUserSwitchStatus.OFF; // false means switch off!
						EUserSwitchStatus swPosOld = userSwitchMap.get(switchName);
						if (swPosNew != swPosOld) {
							anySwitchChanged = true;
							String s = "C-CddlMapper.isUserSwitchPressed(): " + switchName + " status old=" + swPosOld + ", new=" + swPosNew;
							logger.log(Level.FINE, s);
							userSwitchMap.put(switchName, swPosNew);
						}
					} else {
						// Written without setting anySwitchChanged, so this status goes out only
						// with the next published switch map.
						userSwitchMap.put(switchName, EUserSwitchStatus.NOT_AVAILABLE);
					}
				}
			} else { // SEL-case
				List<IDigitalInput> digiIns = sel.getDigitalInputPorts();
				for (IDigitalInput inPort : digiIns) {
					String inPortName = inPort.getLogicalPortName();
					// For example ON_OFF_STATUS updates ON_KEY; other names ending in STATUS are
					// skipped by the continue below.
					if (inPortName.endsWith(("STATUS"))) { // handle only user-switches in userSwitchMap!!! others are not available!
						String swName = "";
						if (inPortName.compareToIgnoreCase("ON_OFF_STATUS") == 0) {
							swName = "ON_KEY";
						} else if (inPortName.compareToIgnoreCase("SOP_STATUS") == 0) {
							swName = "SOP_KEY";
						} else if (inPortName.compareToIgnoreCase("LCD_LIGHT_STATUS") == 0) {
							swName = "LCD_LIGHT_KEY";
						} else if (inPortName.compareToIgnoreCase("SPEAKER_STATUS") == 0) {
							swName = "SPEAKER_KEY";
						} else {
							continue;
						}
						if (this.userSwitchMap.containsKey(swName)) {
							boolean swStatNew = inPort.isHigh(); // switch pressed is inputlevel high!!!
							EUserSwitchStatus swPosNew = swStatNew ? EUserSwitchStatus.ON : EUserSwitchStatus.OFF; // switch pressed is inputlevel high!!!
							EUserSwitchStatus swPosOld = userSwitchMap.get(swName);
							if (swPosNew != swPosOld) {
								anySwitchChanged = true;
								String s = "J-CddlMapper.isUserSwitchPressed(): " + inPortName + " status old=" + swPosOld + ", new=" + swStatNew;
								logger.log(Level.FINE, s);
								userSwitchMap.put(swName, swPosNew);
							}
						} else {
							userSwitchMap.put(swName, EUserSwitchStatus.NOT_AVAILABLE);
						}
					}
				}
			}
		} catch (JddIoException e) {
			logger.finer("Status of user-switches could not be read!!" + e.getMessage());
		}
		return anySwitchChanged;
	}

	@Override
	public void intercommMessageReceived(IJddDevice sender, EIntercommMessage messageType, Object value) {
		// Delegates by enum name so both overloads share a single string-based dispatch.
		intercommMessageReceived(sender, messageType.name(), value);
	}

	@Override
	public void intercommMessageReceived(IJddDevice sender, String messageTypeStr, Object value) {
		ArrayList<Serializable> flightRecParams = new ArrayList<Serializable>();
		String logStr = "";
		try {
			if (cPort != null) { // CSCWSEL-case
				logStr = "JddSev5.interCommMessage over SEL.DLL: ";
				logger.finer(new StringBuilder().append(logStr).append(" IN (").append("messageType = ").append(messageTypeStr)
						.append(", value = ").append(value).append(", sender = ").append(sender).toString());
				// - handled by CSCW-module!!!
				if (messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_ON.name())) {
					cPort.switchAllFans(true);
				} else if (messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_OFF.name())) {
					cPort.switchAllFans(false);
				} else if (messageTypeStr.equals(EIntercommMessage.UNLOCK_HEAD.name())) {
					logger.log(Level.FINEST, "InterSelComThread.MessageReceived : UNLOCK_HEAD from RM3 received");
					flightRecParams.add("UNLOCK_HEAD released from RM3 (No money in head).");
					DbgOut.writeFlightRecorder(sel, "UNLOCK_HEAD", flightRecParams);
					// Unlocks unconditionally, whereas LOCK_HEAD below locks, and writes its
					// flight record, only when HEADLOCK1 or HEADLOCK2 exists.
					cPort.selHeadLock(2); // unlock head
				} else if (messageTypeStr.equals(EIntercommMessage.LOCK_HEAD.name())) {
					if (this.digiOutLock1Avail || this.digiOutLock2Avail) {
						logger.log(Level.FINEST, "HeadLockHandlerThread cPort.setHeadLock(11)");
						cPort.selHeadLock(11); // lock head
						flightRecParams.add("LOCK_HEAD from RM3 received (Safedoor closed).");
						DbgOut.writeFlightRecorder(sel, "LOCK_HEAD", flightRecParams);
					}
				} else if (messageTypeStr.compareToIgnoreCase("SWITCH_MLC32") == 0) {
					// - MLC32
					if (!(value instanceof String)) {
						return;
					}
					String szValue = (String) value;
					StringTokenizer szToken = new StringTokenizer(szValue, ",");
					String szMlName = null;
					String szDirection = null;
					int i = 0;

					while (szToken.hasMoreTokens()) {
						if (i == 0) {
							szMlName = szToken.nextToken().trim();
						} else if (i == 1) {
							szDirection = szToken.nextToken().trim();
						}
						i++;
					}

					if (szDirection == null) {
						szDirection = EMultiLightMode.SYNCHRON_MEDIUM.name();
					}
					List<Byte> multiLights = cPort.getMultiLights();
					int id = EMultiLightName.getIdOfName(EMultiLightName.getName(szMlName));
					// The id's low byte is compared with the controller's list; for id 200, (byte)
					// 200 is -56, which matches a Byte of -56 in the list.
					if (multiLights.contains((byte) (id & 0xFF))) {
						cPort.switchMultiLight(EMultiLightName.getName(szMlName), EMultiLightMode.getMode(szDirection));
					}
				} else if (messageTypeStr.equals(EIntercommMessage.SWITCH_MEI.name())
						|| messageTypeStr.equals(EIntercommMessage.SWITCH_SEL_OUTPUT.name())) {
					if (!(value instanceof String)) {
						return;
					}
					String szValue = (String) value;
					StringTokenizer szToken = new StringTokenizer(szValue, ",");
					String szMEIName = null;
					String szFreq = null;
					int i = 0;

					while (szToken.hasMoreTokens()) {
						if (i == 0) {
							String szPortName = szToken.nextToken().trim();
							szPortName = szPortName.toUpperCase();
							if (messageTypeStr.equals(EIntercommMessage.SWITCH_MEI.name()) && !szPortName.startsWith("MEI_")) {
								szMEIName = new StringBuilder("MEI_").append(szPortName).toString();
							} else {
								szMEIName = szPortName;
							}
						} else if (i == 1) {
							szFreq = szToken.nextToken().trim();
						}

						i++;
					}

					if (szFreq != null) {
						if (szFreq.compareToIgnoreCase("CONSTANT_ON") == 0) {
							cPort.switchDigitalOutput(szMEIName, true);
						} else if (szFreq.compareToIgnoreCase("CONSTANT_OFF") == 0) {
							cPort.switchDigitalOutput(szMEIName, false);
						} else {
							// A zero frequency does nothing; in this branch the number is passed
							// on unchanged, while the JDD-SEL branch converts it into on and off
							// times.
							int ii = Integer.parseInt(szFreq);
							if (ii != 0) {
								cPort.switchDigitalOutput(szMEIName, ii);
							}
						}
					}

				}
			} else { // JDD-SEL-case
				logStr = "JddSev5.interCommMessage over JDD-SEL:";
				logger.finer(new StringBuilder().append(logStr).append(" IN , (").append("messageType = ").append(messageTypeStr)
						.append(", value = ").append(value).append(", sender = ").append(sender).append(")").toString());
				// fans can be switched r/w
				if (messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_ON.name())
						|| messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_OFF.name())) {
					// Every port of class FAN is switched, with no selection by name.
					List<ISelPort> fanList = sel.getPorts(ESelPortClass.FAN);
					for (ISelPort port : fanList) {
						IFan fanX = (IFan) port;
						if (messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_ON.name())) {
							fanX.turnOn();
						} else if (messageTypeStr.equals(EIntercommMessage.SWITCH_FAN_OFF.name())) {
							fanX.turnOff();
						}
					}
					// digital outs can be switched r/w
				} else if (messageTypeStr.equals(EIntercommMessage.UNLOCK_HEAD_REQUEST.name())) {
					// Drives the first HEADLOCK1 and HEADLOCK2 outputs low; the CSCWSEL branch
					// does not handle this message.
					List<ISelPort> portList = sel.getPorts("HEADLOCK1");
					if (!portList.isEmpty()) {
						IDigitalOutput digiOut = (IDigitalOutput) portList.get(0);
						if (digiOut != null) {
							digiOut.setLow(); // do not lock!!!
						}
					}
					portList = sel.getPorts("HEADLOCK2");
					if (!portList.isEmpty()) {
						IDigitalOutput digiOut = (IDigitalOutput) portList.get(0);
						if (digiOut != null) {
							digiOut.setLow(); // do not lock!!!
						}
					}
				} else if (messageTypeStr.equals(EIntercommMessage.LOCK_HEAD.name())) {
					// The head is not locked at all when a HEADUNLOCK_REQ_LB or HEADUNLOCK_REQ_SW port is configured.
					List<ISelPort> portList = sel.getPorts("HEADUNLOCK_REQ_LB");
					if (!portList.isEmpty()) {
						return;
					}
					portList = sel.getPorts("HEADUNLOCK_REQ_SW");
					if (!portList.isEmpty()) {
						return;
					}
					// Reached only when neither request input is configured; it then drives both
					// lock outputs high, with no flight record in this branch.
					portList = sel.getPorts("HEADLOCK1");
					if (!portList.isEmpty()) {
						IDigitalOutput digiOut = (IDigitalOutput) portList.get(0);
						if (digiOut != null) {
							digiOut.setHigh(); // lock head
						}
					}
					portList = sel.getPorts("HEADLOCK2");
					if (!portList.isEmpty()) {
						IDigitalOutput digiOut = (IDigitalOutput) portList.get(0);
						if (digiOut != null) {
							digiOut.setHigh(); // lock head
						}
					}
				} else if (messageTypeStr.compareToIgnoreCase("SWITCH_MLC32") == 0) {
					// - MLC32
					if (!(value instanceof String)) {
						return;
					}
					String szValue = (String) value;
					StringTokenizer szToken = new StringTokenizer(szValue, ",");
					String szMlName = null;
					String szDirection = null;
					int i = 0;

					while (szToken.hasMoreTokens()) {
						if (i == 0) {
							szMlName = szToken.nextToken().trim();
						} else if (i == 1) {
							szDirection = szToken.nextToken().trim();
						}
						i++;
					}

					if (szDirection == null) {
						szDirection = EMultiLightMode.SYNCHRON_MEDIUM.name();
					}
					// Only the first multilight controller is used; a configuration error for the
					// name or mode is logged here and ends the call normally.
					List<ISelPort> mlc32List = sel.getPorts(ESelPortType.MULTILIGHT_CONTROLLER);
					if (!mlc32List.isEmpty()) {
						IMlc32 mlc32 = (IMlc32) mlc32List.get(0);
						EMultiLightName mlName = EMultiLightName.getName(szMlName);
						EMultiLightMode mlMode = EMultiLightMode.getMode(szDirection);
						try {
							mlc32.switchMultiLight(mlName, mlMode);
						} catch (JddConfigurationException e) {
							logger.finer("Configuration error MLC32!" + e);
						}
					}
				} else if (messageTypeStr.equals(EIntercommMessage.SWITCH_MEI.name())
						|| messageTypeStr.equals(EIntercommMessage.SWITCH_SEL_OUTPUT.name())) {
					if (!(value instanceof String)) {
						return;
					}
					String szValue = (String) value;
					StringTokenizer szToken = new StringTokenizer(szValue, ",");
					String szMEIName = null;
					String szFreq = null;
					int i = 0;

					while (szToken.hasMoreTokens()) {
						if (i == 0) {
							String szPortName = szToken.nextToken().trim();
							szPortName = szPortName.toUpperCase();
							if (messageTypeStr.equals(EIntercommMessage.SWITCH_MEI.name()) && !szPortName.startsWith("MEI_")) {
								szMEIName = new StringBuilder("MEI_").append(szPortName).toString();
							} else {
								szMEIName = szPortName;
							}
						} else if (i == 1) {
							szFreq = szToken.nextToken().trim();
						}
						i++;
					}

					if (szFreq != null) {
						// Matches by prefix, so every output whose name starts with szMEIName is
						// switched; MEI_A also selects MEI_AB.
						List<ISelPort> outPortList = sel.getPorts(ESelPortClass.DIGITAL_OUTPUT);
						for (ISelPort port : outPortList) {
							IDigitalOutput portX = (IDigitalOutput) port;
							if (portX.getLogicalPortName().startsWith(szMEIName)) {
								if (szFreq.compareToIgnoreCase("CONSTANT_ON") == 0) {
									portX.setHigh();
								} else if (szFreq.compareToIgnoreCase("CONSTANT_OFF") == 0) {
									portX.setLow();
								} else {
									int ii = Integer.parseInt(szFreq);
									if (ii != 0) {
										int onTime = 250;
										int offTime = 250;
										// Within 1..100 the divisor is 2*ii and both times are
										// 10000/(2*ii): 1 gives 5000, 5 gives 1000, and 100 gives
										// 50. Values outside that range keep 250/250.
										if (ii >= 1 && ii <= 100) {
											int devisor = (ii * 10) / 5; // frequency is given in range 1-100, which is not the range of devisors (for Pulse)
											devisor = (devisor > 0) ? devisor : 10;
											onTime = 10000 / devisor;
											offTime = 10000 / devisor;
										}
										portX.toggle(onTime, offTime, 0); // 0 --> unlimitted switching
									}
								}
							}
						}
					}
				}

			}
			// The early returns for non-String values skip this OUT line.
			logger.finer(new StringBuilder().append(logStr).append(" OUT ").toString());
		} catch (JddIoException e) {
			logger.severe(new StringBuilder().append(logStr).append(" OUT; Execution failed!! (").append(e.getMessage()).append(")").toString());
		}
	}
}
