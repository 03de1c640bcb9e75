/*
 * Keeps a fan's on and failure flags in step with the board. initializeStatus reads both flags
 * through subSel.invoke and then turns events on. After that, board events and the turnOn/turnOff
 * commands all pass through update. update queues a FanStatus only when a flag really changes.
 * Every write takes stateLock, so the flag that is left alone is read and rewritten together with
 * the one that changes.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.FanStatus;
import com.alvozo.jdd.selv5.interfaces.IFan;
import com.alvozo.jdd.selv5.transport.Constants;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

/**
 * Object for port class 6 (fan). Listeners get a FanStatus whenever the on or failure state
 * changes.
 */
public class Fan extends SelPort implements IFan {

    private volatile boolean on;
    private volatile boolean failure;
    private final Object stateLock = new Object();

    public Fan(final SubSel subSel, final int objectId) {
        super(subSel, Constants.Classes.FAN, objectId, ESelPortClass.FAN);
    }

    @Override
    protected void initializeStatus() throws JddIoException {
        on = readBoolean(Constants.Fan.MID_IS_ON);
        failure = readBoolean(Constants.Fan.MID_IS_FAN_FAILURE);
        // This comes after both reads, so later events are compared against values read from the
        // board.
        setEventStatus(true);
    }

    private boolean readBoolean(final byte methodId) throws JddIoException {
        return subSel.invoke(createRequest(methodId)).readBoolean();
    }

    @Override
    protected void processEventMessage(final EventMessage event) throws JddIoException {
        switch (event.getMethodId()) {
            case Constants.Fan.MID_IS_ON:
                final boolean eventOn = event.readBoolean();
                synchronized (stateLock) {
                    // Holding stateLock keeps a concurrent turnOn/turnOff from interleaving
                    // between reading failure here and writing both flags in update.
                    update(eventOn, failure);
                }
                break;
            case Constants.Fan.MID_IS_FAN_FAILURE:
                final boolean eventFailure = event.readBoolean();
                synchronized (stateLock) {
                    update(on, eventFailure);
                }
                break;
            default:
                // Unknown method ids leave both flags untouched and queue no status.
                logger.warning(toString() + ": ignoring unknown event, id = " + event.getMethodId());
                break;
        }
    }

    public void turnOn() throws JddIoException {
        // The command is sent first. If invoke throws, the local flags stay as they were and no
        // status is queued.
        subSel.invoke(createRequest(Constants.Fan.MID_TURN_ON));
        synchronized (stateLock) {
            update(true, failure);
        }
    }

    public void turnOff() throws JddIoException {
        subSel.invoke(createRequest(Constants.Fan.MID_TURN_OFF));
        synchronized (stateLock) {
            update(false, failure);
        }
    }

    private void update(final boolean isOn, final boolean isFailure) {
        // A repeat gives no status: turnOn while on is already true queues nothing.
        if (isOn != on || isFailure != failure) {
            on = isOn;
            failure = isFailure;
            queuePortStatusEvent(new FanStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
                    getLogicalPortName(), getPhysicalPortName(), getSubSelName(), on, failure));
        }
    }
}
