package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IAnalogInput;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * Analog Input<br>
 * Input sensor values (e.g. voltages or fan temperature sensors)
 */
public class AnalogInput extends SelPort implements IAnalogInput {

  /**
   * create port and set physical name
   * 
   * @param device
   *        link to device
   * @param portid
   *        port identification
   */
  public AnalogInput(SubSel device, int portid) {
    super(device, 12, portid, ESelPortClass.ANALOG_INPUT);

    provideObjectName(portid);
  }

  /**
   * initialize status
   */
  @Override
  protected void initializeStatus() throws JddIoException {

    // register for updates
    setEventStatus(true);

    logger.finest(toString() + ": initialized.");

  }

  /**
   * provide canonical object names<br>
   * logical and functional name of the objects are set in this method.
   */
  private void provideObjectName(int objectId) {

    String logicalName = physicalPortName;
    ESelPortType portType = ESelPortType.INTERNAL;
    // generate logical object name (Assignment to the technical names)
    switch (objectId) {
    case 1:
      logicalName = "FAN_1_NTC";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 2:
      logicalName = "FAN_2_NTC";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 51:
      logicalName = "VOLTAGE_CONTROL_VREF_INT";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 52:
      logicalName = "VOLTAGE_CONTROL_5V_STANDBY";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 53:
      logicalName = "VOLTAGE_CONTROL_5V_NEN";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 54:
      logicalName = "VOLTAGE_CONTROL_5V_VBUS";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 55:
      logicalName = "VOLTAGE_CONTROL_12V_NEN";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 56:
      logicalName = "VOLTAGE_CONTROL_12V_SERVICE";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    case 57:
      logicalName = "VOLTAGE_CONTROL_24V_SERVICE";
      portType = ESelPortType.SYSTEM_CONTROL;
      break;
    default:
      // Ids from 127 up are numbered from zero, so 127 becomes ANALOGIN0 and 130 becomes
      // ANALOGIN3. Ids below 127 outside the table keep the physical name and INTERNAL type.
      if (objectId >= 127) {
        logicalName = "ANALOGIN" + (objectId - 127);
        portType = ESelPortType.GENERIC_INPUT;
      }
      break;
    }
    selPortType = portType;
    logicalPortName = logicalName;

    // logical name specified in configuration?
    if (selConfig != null) {
      // The lookup key is the generated logical name, not a name set by configuration.
      String configName = selConfig.getValue(logicalName);
      if (configName != null) {
        // "YES" in any case only marks the port configured and keeps the generated name. Any other
        // value replaces the name. With no entry, isConfigured is left unchanged.
        if (configName.compareToIgnoreCase("YES") == 0) {
          isConfigured = true;
        }
        else {
          logicalPortName = configName;
          isConfigured = true;
        }
      }
    }
  }

  /**
   * Events are enabled in initializeStatus but never turned into status changes here, so values
   * must be polled with getAnalogValue.
   */
  @Override
  protected void processEventMessage(EventMessage event) throws JddIoException {
    // status change events of an analog input are ignored

    logger.finest(toString() + ": status change at " + event.getEventTime() + " ignored!");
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

    // Method 0 takes one boolean that switches device events on or off.
    Request req = createRequest((byte) 0);
    req.writeBoolean(stat);
    subSel.invoke(req);

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": setEventStatus() exit.");
    }

  }

  /**
   * get current analog value
   * 
   * @return analog value
   */
  public int getAnalogValue() throws JddIoException {

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": getAnalogValue() entry.");
    }

    Request req = createRequest((byte) 1);
    ResponseMessage resp = subSel.invoke(req);

    // The value is read as an unsigned 16-bit number, so it is always between 0 and 65535.
    int status = resp.readUShort();
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(toString() + ": getAnalogValue() exit " + status);
    }
    return status;
  }

}
