package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.CoinTransportStatus;
import com.alvozo.jdd.selv5.data.EMotorStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.interfaces.ICoinTransport;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * The coin transport port communicates any events regarding the shutting motor of the coin dispenser.
 * Furthermore, it holds commands like: to start the motor and to recovery from a shutters blocked
 * condition.
 * It is identified by port class ESelPortClass.COIN_TRANSPORT.
 *
 * The following commands are available:
 * CMD_SETEVENTON  =0x00;
 * CMD_GETMOTORSTATUS = 0x01;
 * CMD_RUNMOTORFORTIME = 0x02;
 * CMD_STOP = 0x03;
 * CMD_OPEN = 0x05;
 * CMD_CLOSE = 0x04;
 */
public class CoinTransport extends SelPort implements ICoinTransport {

    /**
     * Volatile because event processing and refreshStatus() write this field, and
     * addEventListener() reads it. It stays NOT_INITIALIZED until the first motor event or
     * refreshStatus().
     */
    volatile private EMotorStatus motorStatus = EMotorStatus.NOT_INITIALIZED;

    /**
     * Constructor.
     *
     * @param subSel   the sub SEL this port belongs to
     * @param objectId the object id of this port
     */
    public CoinTransport(SubSel subSel, int objectId) {
        super(subSel, 18, objectId, ESelPortClass.COIN_TRANSPORT);
        logicalPortName = "COIN_TRANSPORT_" + objectId;
        selPortType = ESelPortType.SHUTTER_CONTROL;
    }

    /* {@inheritDoc} */
    @Override /* called by SelPort super class */
    protected void initializeStatus() throws JddIoException {
        // Events are switched on during initialisation so that motor changes reach
        // processEventMessage() without polling.
        setConnectionState(true);
        setEventStatus(true);
        logger.fine(toString() + ": inited coinTransport #" + objectId);
    }

    @Override
    public void addEventListener(IPortChangedListener listener) {

        // A listener that is already registered is ignored. A new listener is sent the cached
        // motorStatus at once instead of waiting for the next event. An exception from that first
        // call is only logged, and the listener stays registered.
        if (!statusChangedListener.contains(listener)) {
            statusChangedListener.add(listener);
            try {
                PortStatus pR = new CoinTransportStatus(this.getSelType(), this.getDeviceNumber(), this.getPortClass(), this.getPortType(), this.getLogicalPortName(), this.getPhysicalPortName(), this.getSubSelName(), motorStatus);
                listener.portStatusChanged(pR);
            } catch (Exception ex) {
                logger.log(Level.WARNING, toString() + ": error in addEventListener for CoinTransport! ", ex);
            }

        }
    }

    /**
     * {@inheritDoc}
     * Processes the events received by this ESEL port from the device.
     * Marshals the contents for its further processing.
     */
    @Override
    protected void processEventMessage(EventMessage event)
            throws JddIoException {
        // The field is updated before the event is queued, so a listener added afterwards is sent
        // the same status.
        motorStatus = convertMotorStatus(event.readUChar());
        queuePortStatusEvent(new CoinTransportStatus(this.getSelType(), this.getDeviceNumber(), this.getPortClass(), this.getPortType(), this.getLogicalPortName(), this.getPhysicalPortName(), this.getSubSelName(), motorStatus));
    }

    @Override
    public void refreshStatus() throws JddIoException {
        // Asks the device directly, and queues an event even if the status has not changed.
        motorStatus = getMotorStatus();
        queuePortStatusEvent(new CoinTransportStatus(this.getSelType(), this.getDeviceNumber(), this.getPortClass(), this.getPortType(), this.getLogicalPortName(), this.getPhysicalPortName(), this.getSubSelName(), motorStatus));
    }

    /**
     * Enables or disables the sending of motor status events by the device.
     *
     * @param enable true to enable events, false to disable them.
     */
    public void setEventStatus(boolean enable) throws JddIoException {
        if (logger.isLoggable(Level.FINE))
            logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");

        // Command byte 0 is CMD_SETEVENTON in the class comment. The boolean is its only argument.
        Request req = createRequest((byte) 0);
        req.writeBoolean(enable);

        subSel.invoke(req);
        if (logger.isLoggable(Level.FINE))
            logger.fine(toString() + ": setEventStatus() exit.");
    }

    /**
     * Returns status of coin dispenser motor.
     *
     * @return current status of coin dispenser motor, see EMotorStatus
     *         class.
     */
    public EMotorStatus getMotorStatus()
            throws JddIoException {
        if (logger.isLoggable(Level.FINEST))
            logger.fine(toString() + ": getMotorStatus() entry.");

        // Command byte 1 is CMD_GETMOTORSTATUS. This method does not store the result in
        // motorStatus; only refreshStatus() does.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 1));
        EMotorStatus tmpMotorStatus = convertMotorStatus(resp.readUChar());

        if (logger.isLoggable(Level.FINEST))
            logger.fine(toString() + ": getMotorStatus() exit: " + tmpMotorStatus + ".");

        return tmpMotorStatus;
    }

    /**
     * Open the shutter, the shutter will be closed after a given times
     * to prevent the shutter motor from overheating.
     *
     * @param maxRunTime millisecond unit, the motor will be closed after the time.
     * @return true indicates success, otherwise false.
     */
    public boolean start(long maxRunTime) throws JddIoException {
        boolean success = false;
        if (logger.isLoggable(Level.FINE))
            logger.fine(toString() + ": start(" + maxRunTime + ") entry.");

        // Command byte 2 is CMD_RUNMOTORFORTIME.
        Request req = createRequest((byte) 2);
        req.writeULong((int) maxRunTime);
        ResponseMessage resp = subSel.invoke(req);
        success = resp.readBoolean();
        logger.log(Level.FINE, "start(" + maxRunTime + ") returned " + success);
        return success;
    }

    /**
     * Stop the shutter.
     *
     * @return true indicates success, otherwise false.
     */
    public boolean stop()
            throws JddIoException {
        logger.log(Level.FINER, "stop() entry.");

        // Command byte 3 is CMD_STOP.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 3));
        boolean result = resp.readBoolean();
        logger.log(Level.FINER, "stop() exit. result=" + result);
        return result;
    }

    /**
     * Recover the shutter to default position (open state).
     *
     * @return true indicates success, otherwise false.
     */
    public boolean recovery()
            throws JddIoException {
        logger.log(Level.FINER, "recovery() entry.");

        // Command byte 5 is listed as CMD_OPEN in the class comment.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 5));
        boolean result = resp.readBoolean();
        logger.log(Level.FINER, "recovery() exit. result=" + result);
        return result;
    }

    /**
     * Clear and recover the shutter to default position (open state).
     *
     * @return true indicates success, otherwise false.
     */
    public boolean clear()
            throws JddIoException {
        logger.log(Level.FINER, "clear() entry.");
        // Command byte 4 is listed as CMD_CLOSE in the class comment.
        ResponseMessage resp = subSel.invoke(createRequest((byte) 4));
        boolean result = resp.readBoolean();
        logger.log(Level.FINER, "clear() exit. result=" + result);
        return result;
    }

    /**
     * Converts an motor status as it was reported by one of the FW commands
     * into an EMotorStatus object.
     *
     * @param fwStatus the status value read by a readUChar() from the
     *                 device's data.
     * @return the new EMotorStatus object.
     */
    private static EMotorStatus convertMotorStatus(int fwStatus) {
        EMotorStatus stat;

        // Firmware values 0 to 4 map one to one. Any other value falls to the default, so it reads
        // the same as 0.
        switch (fwStatus) {
            case 0:
                stat = EMotorStatus.NOT_INITIALIZED;
                break;
            case 1:
                stat = EMotorStatus.BLOCKED;
                break;
            case 2:
                stat = EMotorStatus.ROTATING;
                break;
            case 3:
                stat = EMotorStatus.STOPPED;
                break;
            // OPERATING_STATUS_INVALID_CLOCK
            case 4:
                stat = EMotorStatus.INVALID_CLOCK;
                break;
            default:
                stat = EMotorStatus.NOT_INITIALIZED;
        }
        return stat;
    }
}
