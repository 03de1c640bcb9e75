/*
 * Tracks an alarm box and a key switch on a SelWrapper device and reports alarm and cash-system
 * status to registered listeners. When the base class sees the device running, setDeviceReady
 * picks the ALARM port and the KEYSWITCH_1 key switch, reads the hardware options and hooks the
 * inner Selv5Listener to both ports. That listener keeps raw flags, derives EAlarmStatus and
 * ECashSystemStatus from them, and builds an AlarmEvent when the derived state or a stored-alarm
 * flag changes, which fireAlarmEvent hands to each IAlarmEventListener. The alarm methods pass
 * straight through to the box and do nothing when no box was found.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.Selv5HardwareOptions;
import com.alvozo.jdd.selv5.interfaces.IAlarmBox;
import com.alvozo.jdd.selv5.interfaces.IAlarmBoxStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalIOStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class Alarm extends ASelControl {

  public static enum EAlarmStatus {
    UNKNOWN,
    DEFECT,
    TESTMODE,
    READY;
  };

  public static enum ECashSystemStatus {
    NOT_LOCKED,
    SYSTEM_LOCKED,
    EMA_ACTIVE;
  };
  
  private final Selv5Listener selListener = new Selv5Listener();

  private IAlarmBox alarmBox;
  private IDigitalInput disableAlarmKey;
  private boolean alarmBoxInstalled = false;
  private boolean consoleFunctionEnabled = false;
  private final ArrayList<IAlarmEventListener> listeners = new ArrayList<IAlarmEventListener>(5);

  /**
   * Derived by Selv5Listener and read without locking by the getters.
   */
  private EAlarmStatus alarmStatus = EAlarmStatus.UNKNOWN;
  private ECashSystemStatus systemStatus = ECashSystemStatus.NOT_LOCKED;
  /**
   * null until first read, so the first stored-alarm report always produces an event.
   */
  private Boolean alarmStored = null;
  private Boolean testAlarmStored = null;
  
  public Alarm(ISel owner, String logOrigin) {
    // No sel types are passed to the base class.
    super((SelWrapper) owner, logOrigin, "SelControl", null);
  }

  @Override
  protected boolean setDeviceReady() {
    logger.finer("setDeviceReady() entry");
    List<ISelPort> portList = this.device.getPorts(ESelPortClass.ALARM);
    // Only the first ALARM port is used; extra ones are just logged.
    if (portList.size() > 1) {
      logger.warning("AlarmControl: found " + portList.size() + " AlarmBox ports!");
    }
    if (portList.isEmpty()) {
      this.alarmBox = null;
      this.disableAlarmKey = null;
      logger.warning("AlarmControl: no AlarmBox found!");
    }
    else {
      this.alarmBox = (IAlarmBox) portList.get(0);
      portList = this.device.getPorts(ESelPortType.KEY_SWITCH);
      // If several key switches are named KEYSWITCH_1 the last one wins.
      for (ISelPort port : portList) {
        if (port.getLogicalPortName().equals("KEYSWITCH_1")) {
          this.disableAlarmKey = (IDigitalInput) port;
        }
      }
      if (this.disableAlarmKey == null) {
        logger.warning("AlarmControl: no test alarm switch found!");
      }
    }
    this.alarmBoxInstalled = false;
    this.consoleFunctionEnabled = false;
    List<ISelBoard> boards = this.device.getBoards();
    // The first board with defined hardware options decides both flags; a board that fails to
    // report is skipped, and if none answers both stay false.
    for (ISelBoard sel : boards) {
      try {
        Selv5HardwareOptions hwo = sel.getHardwareOptions();
        if (hwo.isUndefined()) continue;
        alarmBoxInstalled = hwo.isAlarmBoxInstalled();
        consoleFunctionEnabled = hwo.isConsoleFunction();
        break;
      } catch (JddIoException e) {
        // try next sel
      }
    }
    // Boolean.getBoolean is true only when the system property equals true ignoring case, so these
    // properties can switch a feature on but never off.
    alarmBoxInstalled |= Boolean.getBoolean("alarm.installed");
    consoleFunctionEnabled |= Boolean.getBoolean("alarm.console");
    logger.fine("AlarmControl: alarm box installed = " 
        + alarmBoxInstalled + ", console function = " + consoleFunctionEnabled);
    // Derived statuses restart from defaults and are recomputed by readCompleteStatus.
    this.systemStatus = ECashSystemStatus.NOT_LOCKED;
    this.alarmStatus = EAlarmStatus.UNKNOWN;

    if (alarmBox != null && disableAlarmKey != null) {
      // The listener is kept inactive while being attached, so port events arriving before the
      // full status read are dropped.
      selListener.active = false;
      alarmBox.addEventListener(selListener);
      disableAlarmKey.addEventListener(selListener);
      selListener.active = true;
      // ready becomes true only if every port read succeeds; without both ports it keeps its
      // earlier value.
      ready = selListener.readCompleteStatus();
    } 
    logger.finer("setDeviceReady() exit, result=" + ready);
    return ready;
  }

  @Override
  protected void setDeviceFailure() {
    logger.finer("setDeviceFailure() entry");
    this.ready = false;
    logger.finer("setDeviceFailure() exit");
  }  

  /**
   * Returns the flag as set by the hooks, skipping the base class's extra wait, so awaitDevice's
   * result depends on setDeviceReady.
   */
  @Override
  protected boolean isDeviceReady() {
    return this.ready;
  }

  public EAlarmStatus getAlarmStatus() {
    return this.alarmStatus;
  }

  public ECashSystemStatus getSystemStatus() {
    return this.systemStatus;
  }

  public boolean hasAlarmBox() {
    return this.alarmBoxInstalled;
  }

  public boolean hasConsoleFunction() {
    return this.consoleFunctionEnabled;
  }

  public boolean isAlarmBoxConnected() throws JddIoException {
    boolean almConnected = false;
    if (this.alarmBox != null) almConnected = this.alarmBox.isAlarmBoxConnected();
    return almConnected;
  }
  
  public boolean isAlarm() throws JddIoException {
    boolean alarm = false;
    if (this.alarmBox != null) alarm = this.alarmBox.isAlarm();
    return alarm;
  }

  public boolean isTestAlarm() throws JddIoException {
    boolean alarm = false;
    if (this.alarmBox != null) alarm = this.alarmBox.isTestAlarm();
    return alarm;
  }

  public void setAlarm() throws JddIoException {
    if (this.alarmBox != null) this.alarmBox.setAlarm();
  }

  public void resetAlarm() throws JddIoException {
    if (this.alarmBox != null) {
      // Clears both the real and the test alarm on the box.
      this.alarmBox.resetAlarm();
      this.alarmBox.resetTestAlarm();
    }
  }

  public synchronized void addAlarmListener(IAlarmEventListener listener) {
    // Adding the same listener twice has no effect.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeAlarmListener(IAlarmEventListener listener) {
    if (listeners.contains(listener)) {
      listeners.remove(listener);
    }
  }

  private void fireAlarmEvent(AlarmEvent event) {
    List<IAlarmEventListener> ll; 
    synchronized (this) {
      // The list is copied under the lock and notified outside it, so a listener may add or remove
      // listeners while handling an event.
      ll = (List<IAlarmEventListener>) listeners.clone();
    }
    for (IAlarmEventListener li : ll) {
      li.processEvent(event);
    }
  }

  private class Selv5Listener implements IPortChangedListener {

    /**
     * Gate set by setDeviceReady; while false every port event is ignored.
     */
    volatile boolean active = false;

    /**
     * Raw flags from the ports; the defaults describe a connected box with the key enabling the
     * alarm.
     */
    volatile boolean alarmBoxConnected = true;
    volatile boolean alarmEnabled = true;
    volatile boolean emaActive = false;
    volatile boolean systemLocked = false;

    public Selv5Listener() {
    }

    public void portStatusChanged(IPortStatus status) {
      if (!active) return;
      AlarmEvent event = null;
      if (status.getPortClass() == ESelPortClass.ALARM) {
        IAlarmBoxStatus abs = (IAlarmBoxStatus) status;
        switch (abs.getIdentifier()) {
          // INIT rereads everything and always fires, even if nothing changed.
          case INIT:
            readCompleteStatus();
            event = createEvent();
            break;
          case ALARM_BOX_CONNECTION:
            alarmBoxConnected = abs.getValue();
            // A connection change fires only when it changes the derived alarm status.
            if (updateAlarmStatus()) {
              event = createEvent();
            }
            break;
          case ALARM_STORED:
            boolean val = abs.getValue();
            // Fires when the value differs from the last one or none is known, e.g. stored null
            // then false fires, then false again does not.
            if (alarmStored != null && alarmStored.booleanValue() == val) {
              // no event, do nothing
            }
            else {
              alarmStored = val;
              event = createEvent();
            }
            break;          
          case TEST_ALARM_STORED:
            val = abs.getValue();
            if (testAlarmStored != null && testAlarmStored.booleanValue() == val) {
              // no event, do nothing
            }
            else {
              testAlarmStored = val;
              event = createEvent();
            }
            break;
          case EMA_ACTIVE:
            emaActive = abs.getValue();
            if (updateSystemStatus()) {
              event = createEvent();
            }
            break;
          case SYSTEM_LOCKED:
            systemLocked = abs.getValue();
            if (updateSystemStatus()) {
              event = createEvent();
            }
            break;
        }
      }
      else if (status.getPortClass() == ESelPortClass.DIGITAL_INPUT) {
        // The key switch is the digital input this listener is attached to; a high level means the
        // alarm is enabled.
        IDigitalIOStatus dis = (IDigitalIOStatus) status;
        alarmEnabled = dis.isHigh();
        if (updateAlarmStatus()) {
          event = createEvent();
        }
      }
      // Reports that change nothing are only logged.
      if (event == null) {
        logger.fine("Alarm control: event ignored: " + status);
      }
      else {
        fireAlarmEvent(event);
      }
    }

    private AlarmEvent createEvent() {
      // Snapshots the current values; the stored flags may still be null.
      return new AlarmEvent(Alarm.this, alarmStatus, systemStatus, alarmStored, testAlarmStored);
    }

    boolean readCompleteStatus() {
      try {
        emaActive = alarmBox.isEmaActive();
        alarmBoxConnected = alarmBox.isAlarmBoxConnected();
        systemLocked = alarmBox.isSystemLocked();
        // Key switch events are switched on before its level is read.
        disableAlarmKey.setEventStatus(true);
        alarmEnabled = disableAlarmKey.isHigh();

        alarmStored = alarmBox.isAlarm();
        testAlarmStored = alarmBox.isTestAlarm();
      } catch (JddIoException e) {
        // Any read failure leaves the derived statuses unchanged and reports not ready.
        logger.log(Level.SEVERE, "could not init Alarm interface.", e);
        return false;
      }
      // Change results are ignored here; the INIT case fires unconditionally anyway.
      updateAlarmStatus();
      updateSystemStatus();
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Alarm control init: alarm status: " + alarmStatus 
            + ", system status: " + systemStatus
            + ", alarm set: " + alarmStored
            + ", test alarm set: " + testAlarmStored);
      }
      return true;
    }

    /**
     * Synchronized on the listener, not on the Alarm, so it does not contend with listener-list
     * changes.
     */
    private synchronized boolean updateAlarmStatus() {
      // Connected with key high gives READY, connected with key low TESTMODE, disconnected with an
      // installed box DEFECT, otherwise UNKNOWN; returns true only on a change.
      EAlarmStatus oldStatus = alarmStatus;
      if (alarmBoxConnected) {
        if (alarmEnabled) alarmStatus = EAlarmStatus.READY;
        else alarmStatus = EAlarmStatus.TESTMODE;
      }
      else {
        if (alarmBoxInstalled) alarmStatus = EAlarmStatus.DEFECT;
        else alarmStatus = EAlarmStatus.UNKNOWN;
      }
      return (oldStatus != alarmStatus);
    }

    private synchronized boolean updateSystemStatus() {
      ECashSystemStatus oldStatus = systemStatus;
      // EMA takes precedence: emaActive and systemLocked both true give EMA_ACTIVE.
      if (emaActive) systemStatus = ECashSystemStatus.EMA_ACTIVE;
      else if (systemLocked) systemStatus = ECashSystemStatus.SYSTEM_LOCKED;
      else systemStatus = ECashSystemStatus.NOT_LOCKED;
      return (oldStatus != systemStatus);
    }
  }


}
