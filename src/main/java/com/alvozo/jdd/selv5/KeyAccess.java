/*
 * Models a key-access port on a SubSel that tracks whether a key is connected, keeping the state
 * in one volatile flag. The flag is filled by a synchronous query (method id 1) during
 * initialisation and refresh, and updated by incoming events with method id 1. Event handling and
 * refreshStatus queue a KeyAccessStatus, while addEventListener hands a new listener the cached
 * state directly. Method id 0 switches device events on or off, and method id 2 reads the key
 * bytes.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.KeyAccessStatus;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.interfaces.IKeyAccess;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

public class KeyAccess extends SelPort implements IKeyAccess {
  /** Status des Tastenschalters */
  private volatile boolean connected = false;

  /**
   * Einziger Konstruktor.
   * 
   * @param subSel
   *          das SubSel, an das dieses Objekt gebunden ist
   * @param objectId
   *          Portnummer dieses Ports
   */
  public KeyAccess(SubSel subSel, int objectId) {
    // Device-Klasse der SelPort-Oberklasse ist hier 17
    super(subSel, 17, objectId, ESelPortClass.KEY_ACCESS);
    // Sets logicalPortName from the object id before any status is built, because every
    // KeyAccessStatus carries that name.
    provideObjectName(objectId, physicalPortName);
    selPortType = ESelPortType.SYSTEM_CONTROL;
  }

  @Override
  protected void initializeStatus() throws JddIoException {
    // Fills the cached flag without notifying anyone; listeners added later receive this value as
    // their initial event.
    isKeyInternal();
    logger.fine(toString() + ": initialisation finished.");
  }

  @Override
  protected void processEventMessage(EventMessage event) throws JddIoException {
    switch (event.getMethodId()) {
    case 1:
      // The flag is updated before the status is queued, so isKey already returns the new value
      // when listeners process it.
      connected = event.readBoolean();
      logger.fine(toString() + ": KeyAccess.MID_IS_KEY event, status = " + connected);
      queuePortStatusEvent(new KeyAccessStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
          getLogicalPortName(), getPhysicalPortName(), getSubSelName(), connected));
      break;

    default:
      logger.warning(toString() + ": Ignoring unknown KeyAccess event. id=" + event.getMethodId());
      break;
    }
  }

  @Override
  public void refreshStatus() throws JddIoException {
    // Queues a status after every refresh, even if the connection state has not changed.
    isKeyInternal();
    queuePortStatusEvent(new KeyAccessStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
        getLogicalPortName(), getPhysicalPortName(), getSubSelName(), connected));
  }

  public void setEventStatus(boolean enable) throws JddIoException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
    }

    Request req = createRequest((byte) 0);
    req.writeBoolean(enable);
    subSel.invoke(req);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setEventStatus() exit.");
    }
  }

  /**
   * Returns the cached flag without a device round trip, so it is only as current as the last
   * query or event.
   */
  public boolean isKey() throws JddIoException {
    return connected;
  }

  private boolean isKeyInternal() throws JddIoException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isOnInternal() entry.");
    }

    Request req = createRequest((byte) 1);
    ResponseMessage resp = subSel.invoke(req);
    // The same volatile field is also written by processEventMessage, and the later write wins.
    connected = resp.readBoolean();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": isKeyInternal() exit: " + connected + ".");
    }

    return connected;
  }

  public byte[] getKey() throws JddIoException {
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": getKey() entry.");
    }

    Request req = createRequest((byte) 2);
    ResponseMessage resp = subSel.invoke(req);
    byte[] accessKey;
    accessKey = resp.readCharArray();
    int len = accessKey.length;
    // Builds a log text of signed decimal byte values, for example {5, -1} becomes "5 -1 ", even
    // when FINE logging is off.
    String szKey = "";
    for (int i = 0; i < len; i++)
      szKey += new Byte(accessKey[i]).shortValue() + " ";
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("getKey() exit: (Key: " + szKey + ")");
    }
    return accessKey;
  }

  @Override
  public void addEventListener(IPortChangedListener listener) {
    // A listener that is already registered is ignored, so it gets no second initial event.
    if (!statusChangedListener.contains(listener)) {
      statusChangedListener.add(listener);
      // initial event:
      try {
        PortStatus event = new KeyAccessStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
            getLogicalPortName(), getPhysicalPortName(), getSubSelName(), connected);

        // Delivers the event synchronously on the caller's thread instead of queuing it; if the
        // listener throws, the error is logged and the listener stays registered.
        listener.portStatusChanged(event);
      } catch (Exception ex) {
        logger.log(Level.WARNING, toString() + ": error in addEventListener for fan! ", ex);
      }
    }
  }

  private void provideObjectName(int objectId, String defaultName) {
    String name = defaultName;
    switch (objectId) {
    // Object id 1 gets a fixed name, and every other id keeps the physical port name.
    case 1: {
      name = "IBUTTON_1";
    }
    default:
      break;
    }
    logicalPortName = name;

  }
}
