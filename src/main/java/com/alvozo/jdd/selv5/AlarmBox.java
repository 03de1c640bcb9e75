/*
 * Drives an alarm box port of port class 10 on a SubSel device. Each query or command builds a
 * request with a one-byte method code via createRequest, sends it with subSel.invoke, and, for
 * queries, reads one boolean from the response. Device events with method ids 1, 5, 6, 7 and 8 are
 * turned into AlarmBoxStatus objects and queued. These ids match the request codes of
 * isAlarmBoxConnected, isAlarm, isTestAlarm, isEmaActive and isSystemLocked. Listeners and
 * refreshStatus get an INIT status with value false as a reset marker.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.AlarmBoxStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IAlarmBox;
import com.alvozo.jdd.selv5.interfaces.IAlarmBoxStatus;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * Object for Port class 10 (Alarmbox)
 */
public class AlarmBox extends SelPort implements IAlarmBox {
  /**
   * create port object and set 'physical' name
   * 
   * @param device
   *        link to device
   * @param objectId
   *        object identification
   */
  public AlarmBox(SubSel device, int objectId) {
    // Port class 10 and ESelPortClass.ALARM tie this object to the alarm box, whatever objectId is
    // passed.
    super(device, 10, objectId, ESelPortClass.ALARM);

    // Only object 1 gets a logical name here; any other id keeps whatever name the superclass set.
    if (objectId == 1) {
      logicalPortName = "POS_UEMA";
    }
    selPortType = ESelPortType.SYSTEM_CONTROL;

  }

  /**
   * initialize status
   */
  @Override
  protected void initializeStatus() throws JddIoException {
    // The INIT status is queued before device events are switched on, so an event sent in reply
    // to this request follows the reset that INIT gives listeners.
    refreshStatus();
    setEventStatus(true);
  }

  /**
   * Pushed status changes arrive here, and each one carries a single boolean for the identifier
   * chosen by its method id.
   */
  @Override
  protected void processEventMessage(EventMessage event) throws JddIoException {
    IAlarmBoxStatus.Identifier ident;
    // Event ids reuse the query request codes, so event 7 is the pushed form of what isEmaActive
    // (code 7) polls.
    switch (event.getMethodId()) {
    case 1:
      ident = IAlarmBoxStatus.Identifier.ALARM_BOX_CONNECTION;
      break;
    case 5:
      ident = IAlarmBoxStatus.Identifier.ALARM_STORED;
      break;
    case 6:
      ident = IAlarmBoxStatus.Identifier.TEST_ALARM_STORED;
      break;
    case 7:
      ident = IAlarmBoxStatus.Identifier.EMA_ACTIVE;
      break;
    case 8:
      ident = IAlarmBoxStatus.Identifier.SYSTEM_LOCKED;
      break;
    default:
      // Unknown ids return before the payload is read, so nothing is queued for them.
      logger.warning("Alarm(" + logicalPortName + "): ignoring unknown event, id = " + event.getMethodId());
      return;
    }

    // The boolean is read only after a known id is matched, so a status is never built without an
    // identifier.
    boolean mainStatus = event.readBoolean();

    AlarmBoxStatus portStatus = new AlarmBoxStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
        getLogicalPortName(), getPhysicalPortName(), getSubSelName(), ident, mainStatus);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": sending status event: " + ident + " -> " + mainStatus);
    }

    // Events are queued rather than delivered directly, keeping them in order behind the INIT
    // queued at initialization.
    queuePortStatusEvent(portStatus);
  }

  @Override
  public void addEventListener(IPortChangedListener listener) {
    // A listener added twice is kept once and gets no second INIT.
    if (!statusChangedListener.contains(listener)) {
      statusChangedListener.add(listener);
      try {
        // The new listener alone gets INIT synchronously, so it can reset its state before queued
        // events reach it.
        listener.portStatusChanged(new AlarmBoxStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
            getLogicalPortName(), getPhysicalPortName(), getSubSelName(), IAlarmBoxStatus.Identifier.INIT, false));

      }
      catch (Exception ex) {
        // A listener that throws here is logged and stays registered, because it was added before
        // the call.
        logger.log(Level.WARNING, toString() + ": error in addEventListener for AlarmBox! ", ex);
      }
    }
  }

  /**
   * refresh status (sends a changed event)
   */
  @Override
  public void refreshStatus() throws JddIoException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": sending refresh status event.");
    }
    // Sends no request to the device, so the INIT carries false rather than a real reading;
    // callers must query the device for current values.
    queuePortStatusEvent(new AlarmBoxStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
        getLogicalPortName(), getPhysicalPortName(), getSubSelName(), IAlarmBoxStatus.Identifier.INIT, false));
  }

  /**
   * set event status
   * 
   * @param stat
   *        event status
   */
  public void setEventStatus(boolean stat) throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setEventStatus(" + stat + ") entry.");
    }

    // Code 0 with a boolean payload switches the device's event sending on or off; the response is
    // discarded.
    Request req = createRequest((byte) 0);
    req.writeBoolean(stat);
    subSel.invoke(req);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setEventStatus() exit.");
    }

  }

  /**
   * is alarmbox connected?
   * <p>
   * checks whether an alarmbox is connected to the SEL
   * 
   * @return connected?
   */
  public boolean isAlarmBoxConnected() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isAlarmBoxConnected() entry.");
    }

    // Code 1 asks for the connection state; the answer is the first boolean of the response.
    Request req = createRequest((byte) 1);
    ResponseMessage resp = subSel.invoke(req);

    boolean result = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isAlarmBoxConnected() exit: " + result + ".");
    }

    return result;
  }

  /**
   * is EMA active?
   * 
   * @return EMA active?
   */
  public boolean isEmaActive() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isEmaActive() entry.");
    }

    // Code 7, the same code as the EMA_ACTIVE event.
    Request req = createRequest((byte) 7);
    ResponseMessage resp = subSel.invoke(req);

    boolean result = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isEmaActive() exit: " + result + ".");
    }

    return result;
  }

  /**
   * is system locked?
   * 
   * @return system locked?
   */
  public boolean isSystemLocked() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isSystemLocked() entry.");
    }

    // Code 8, the same code as the SYSTEM_LOCKED event.
    Request req = createRequest((byte) 8);
    ResponseMessage resp = subSel.invoke(req);

    boolean result = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isSystemLocked() exit: " + result + ".");
    }

    return result;
  }

  /**
   * set alarm
   */
  public void setAlarm() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setAlarm() entry.");
    }

    // Code 2 carries no payload, and the response is discarded, so only an exception from invoke
    // signals failure.
    subSel.invoke(createRequest((byte) 2));

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setAlarm() exit.");
    }
  }

  /**
   * reset alarm
   * 
   * @see #setAlarm()
   */
  public void resetAlarm() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": resetAlarm() entry.");
    }

    // Code 3 clears the alarm that isAlarm (code 5) reports.
    subSel.invoke(createRequest((byte) 3));

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": resetAlarm() exit.");
    }
  }

  /**
   * reset test alarm
   * 
   * @see #setAlarm()
   */
  public void resetTestAlarm() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": resetTestAlarm() entry.");
    }

    // Code 4 clears the test alarm that isTestAlarm (code 6) reports.
    subSel.invoke(createRequest((byte) 4));

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": resetTestAlarm() exit.");
    }
  }

  /**
   * is an alarm pending?
   * 
   * @see #setAlarm()
   * @see #resetAlarm()
   * @see #isTestAlarm()
   * @return alarm pending?
   */
  public boolean isAlarm() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isAlarm() entry.");
    }

    // Code 5, the same code as the ALARM_STORED event.
    Request req = createRequest((byte) 5);
    ResponseMessage resp = subSel.invoke(req);

    boolean result = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isAlarm() exit: " + result + ".");
    }

    return result;
  }

  /**
   * is a test alarm pending?
   * 
   * @see #setAlarm()
   * @see #resetTestAlarm()
   * @see #isAlarm()
   * @return alarm pending?
   */
  public boolean isTestAlarm() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isTestAlarm() entry.");
    }

    // Code 6, the same code as the TEST_ALARM_STORED event.
    Request req = createRequest((byte) 6);
    ResponseMessage resp = subSel.invoke(req);

    boolean result = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isTestAlarm() exit: " + result + ".");
    }

    return result;
  }

}
