/*
 * Drives one digital output port of a SubSel device and keeps its last known level in
 * currentStatus. The constructor derives the port's logical name and type from the object id, and
 * a matching configuration value can mark it configured or rename it. Commands (set high or low,
 * optionally delayed, and toggling) are sent as requests through subSel.invoke, and the cache is
 * updated once each request returns. Device reads in initializeStatus and refreshStatus, and
 * events with method id 1, also update the cache. Listeners receive DigitalIOStatus snapshots,
 * either straight away when they register or through queuePortStatusEvent.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

public class DigitalOutput extends SelPort implements IDigitalOutput {

    /**
     * Cached level: -1 until the first device read, 0 low, 1 high, 2 toggling; volatile because
     * event processing and callers can touch it from different threads.
     */
    private volatile byte currentStatus = -1;

    public DigitalOutput(final SubSel subSel, final int objectId) {

        super(subSel, 3, objectId, ESelPortClass.DIGITAL_OUTPUT);
        // Sets selPortType and logicalPortName from the object id, falling back to the inherited
        // physicalPortName.
        provideObjectName(objectId);
    }

    @Override
    protected void initializeStatus() throws JddIoException {

        // Event reporting is switched off (method 0 with false) before the level is read; level
        // changes are only reported as events again after setEventStatus(true).
        setEventStatus(false);

        if (logicalPortName.compareToIgnoreCase("SET_LCD_LIGHT_STATUS") >= 0) {
            currentStatus = getState();
        }
        // getState yields only 0 or 1, so a port that is toggling is cached as its momentary
        // level.
        currentStatus = getState();
    }

    @Override
    public void addEventListener(final IPortChangedListener listener) {

        // A listener that is already registered is neither added again nor sent another snapshot.
        if (!statusChangedListener.contains(listener)) {
            statusChangedListener.add(listener);
            try {
                // The snapshot goes straight to the new listener rather than through the queue; if
                // the port is not yet initialized it carries -1.
                final PortStatus event =
                        new DigitalIOStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(), getLogicalPortName(),
                                getPhysicalPortName(), getSubSelName(), currentStatus);
                listener.portStatusChanged(event);

            } catch (final Exception ex) {
                logger.log(Level.WARNING, toString() + ": error in addEventListener for fan! ", ex);
            }
        }
    }

    @Override
    protected void processEventMessage(final EventMessage event) throws JddIoException {
        DigitalIOStatus portStatus = null;
        // Only method id 1 carries a level; any other id is logged and produces no status event.
        if (event.getMethodId() == 1) {

            final boolean isHigh = event.readBoolean();
            final byte newStatus = isHigh ? (byte) 1 : 0;
            // Only a real change produces an event: with the cache at 2 while toggling, a high
            // event gives 1, which differs, so the cache becomes 1 and an event is queued; a
            // second high event queues nothing.
            if (newStatus != currentStatus) {
                currentStatus = newStatus;
                portStatus = new DigitalIOStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
                        getLogicalPortName(), getPhysicalPortName(), getSubSelName(), currentStatus);
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(toString() + ":!! status change at " + event.getEventTime() + " to " + isHigh);
            }

        } else {
            logger.warning(toString() + ": ignoring unknown event, id = " + event.getMethodId());
        }

        // portStatus stays null for unchanged levels and unknown ids, so only real changes reach
        // the listeners.
        if (portStatus != null) {
            queuePortStatusEvent(portStatus);
        }
    }


    /**
     * Sends method 0 with one boolean to switch the device's change events on or off.
     */
    public void setEventStatus(final boolean enable) throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
        }

        final Request req = createRequest((byte) 0);
        req.writeBoolean(enable);

        subSel.invoke(req);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus() exit.");
        }
    }

    public void setHigh() throws JddIoException {
        // No delay, so the change is requested immediately.
        setHigh(0);
    }

    public void setHigh(final int delay) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setHigh(" + delay + ") entry.");
        }
        // The delay is written as an unsigned 16-bit field, so only 0..65535 is accepted and, for
        // example, 65536 fails before any request is built.
        if (delay < 0 || delay > 0xFFFF) {
            throw new IllegalArgumentException("inv delay " + delay);
        }
        setState((byte) 2, delay);
        // The cache changes only after invoke returns; if it throws, the previous value stays. The
        // cache reads high as soon as the request returns, even when a delay was given.
        currentStatus = 1;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setHigh(" + delay + ") exit.");
        }
    }

    public void setLow() throws JddIoException {
        setLow(0);
    }

    public void setLow(final int delay) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setLow(" + delay + ") entry.");
        }
        if (delay < 0 || delay > 0xFFFF) {
            throw new IllegalArgumentException("inv delay " + delay);
        }
        // Same path as setHigh, but with method 3; the cache becomes 0.
        setState((byte) 3, delay);
        currentStatus = 0;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setLow(" + delay + ") exit.");
        }
    }

    public void toggle(final int highTime, final int lowTime, final int repetitions) throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": toggle(" + highTime + "," + lowTime + "," + repetitions + ") entry.");
        }
        // Both phase times must be at least 1, while repetitions may be 0.
        if (highTime < 1 || highTime > 0xFFFF) {
            throw new IllegalArgumentException("inv highTime " + highTime);
        }
        if (lowTime < 1 || lowTime > 0xFFFF) {
            throw new IllegalArgumentException("inv lowTime" + lowTime);
        }
        if (repetitions < 0 || repetitions > 0xFFFF) {
            throw new IllegalArgumentException("inv repetitions" + repetitions);
        }
        final Request req = createRequest((byte) 4);

        // The short cast keeps the low 16 bits, so 40000 becomes (short) -25536 with the same bit
        // pattern 0x9C40 that an unsigned field expects.
        req.writeUShort((short) highTime);
        req.writeUShort((short) lowTime);
        req.writeUShort((short) repetitions);

        subSel.invoke(req);
        // The cache is set to toggling as soon as the request returns; the next method-1 event
        // replaces it with a plain level.
        currentStatus = 2;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": toggle() exit.");
        }

    }

    public void toggleSynchron(final int highTime, final int lowTime, final int repetitions, final byte syncOptions) throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": toggle(" + highTime + "," + lowTime + "," + repetitions + ") entry.");
        }
        if (highTime < 1 || highTime > 0xFFFF) {
            throw new IllegalArgumentException("inv highTime " + highTime);
        }
        if (lowTime < 1 || lowTime > 0xFFFF) {
            throw new IllegalArgumentException("inv lowTime" + lowTime);
        }
        if (repetitions < 0 || repetitions > 0xFFFF) {
            throw new IllegalArgumentException("inv repetitions" + repetitions);
        }
        // Same validation and fields as toggle, but with method 6 and the syncOptions byte
        // appended after the three 16-bit values.
        final Request req = createRequest((byte) 6);

        req.writeUShort((short) highTime);
        req.writeUShort((short) lowTime);
        req.writeUShort((short) repetitions);
        req.writeUChar(syncOptions);

        subSel.invoke(req);
        currentStatus = 2;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": toggle() exit.");
        }

    }

    public boolean isHigh() throws JddIoException {

        // A toggling port counts as high; the uninitialized value -1 counts as low.
        return (currentStatus == 1 || currentStatus == 2);
    }

    public boolean isToggle() {

        return (currentStatus == 2);
    }

    @Override
    public void refreshStatus() throws JddIoException {
        // Reads the live level, so a cached toggling state 2 is replaced by 0 or 1.
        currentStatus = getState();

        DigitalIOStatus portStatus = null;
        portStatus = new DigitalIOStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(), getLogicalPortName(),
                getPhysicalPortName(), getSubSelName(), currentStatus);
        // Unlike processEventMessage, this queues a snapshot even when the level is unchanged, so
        // every refresh reaches the listeners.
        queuePortStatusEvent(portStatus);
    }

    /**
     * Shared by setHigh and setLow: the method id, then the 16-bit delay; the callers have already
     * checked the range.
     */
    private void setState(final byte methodId, final int delay) throws JddIoException {

        final Request req = createRequest(methodId);
        req.writeUShort((short) delay);

        subSel.invoke(req);
    }

    private byte getState() throws JddIoException {

        // Method 1 asks for the level; the response's first boolean maps to 1 for true and 0 for
        // false.
        final ResponseMessage resp = subSel.invoke(createRequest((byte) 1));

        final boolean state = resp.readBoolean();

        return (state) ? (byte) 1 : 0;
    }

    private void provideObjectName(final int objectId) {

        // Ids not handled below keep the physical name and the INTERNAL type.
        String name = physicalPortName;
        ESelPortType type = ESelPortType.INTERNAL;

        switch (objectId) {
            case 1:
                name = "SERVICE_1";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 2:
                name = "SERVICE_2";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 5:
                name = "PWR_DISTR1";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 6:
                name = "PWR_DISTR2";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 9:
                name = "SET_LCD_LIGHT_STATUS";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 10:
                name = "SET_SOP_STATUS";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 11:
                name = "LCD_ONE_TIME_ON";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 12:
                name = "LCD_ALWAYS_ON";
                type = ESelPortType.SYSTEM_CONTROL;
                break;

            case 31:
                name = "CURR_SRC1";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 32:
                name = "CURR_SRC2";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 33:
                name = "CURR_SRC3";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 34:
                name = "CURR_SRC4";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 35:
                name = "CURR_SRC5";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 36:
                name = "CURR_SRC6";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 37:
                name = "CURR_SRC7";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 38:
                name = "CURR_SRC8";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 39:
                name = "CURR_SRC9";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 40:
                name = "CURR_SRC10";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 41:
                name = "CURR_SRC11";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 42:
                name = "CURR_SRC12";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 43:
                name = "CURR_SRC13";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 44:
                name = "CURR_SRC14";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 45:
                name = "CURR_SRC15";
                type = ESelPortType.CURRENT_SOURCE;
                break;

            case 46:
                name = "CURR_SRC16";
                type = ESelPortType.CURRENT_SOURCE;
                break;
                
            case 50:
                name = "VOLTAGE_12V";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 61:
                name = "PWROUT1";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 62:
                name = "PWROUT2";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 63:
                name = "PWROUT3";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 64:
                name = "PWROUT4";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 65:
                name = "PWROUT5";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 66:
                name = "PWROUT6";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 67:
                name = "PWROUT7";
                type = ESelPortType.POWER_OUTPUT;
                break;

            case 71:
                name = "SHUTTER_ILLUMINATION_1";
                type = ESelPortType.SHUTTER_CONTROL;
                break;

            case 72:
                name = "SHUTTER_ILLUMINATION_2";
                type = ESelPortType.SHUTTER_CONTROL;
                break;

            case 73:
                name = "SHUTTER_ILLUMINATION_3";
                type = ESelPortType.SHUTTER_CONTROL;
                break;

            default: {
                // Ids from 0x7f upward get generic names counted from 0, so 0x7f gives DIGITALOUT0
                // and 0x81 gives DIGITALOUT2; other unlisted ids keep the defaults.
                if (objectId >= 0x7f) {
                    name = "DIGITALOUT" + (objectId - 0x7f);
                    type = ESelPortType.GENERIC_OUTPUT;
                }

            }
        }

        selPortType = type;

        logicalPortName = name;

        // The configuration is looked up by the derived name: YES (any case) keeps the name, any
        // other value becomes the logical name, and a missing entry leaves isConfigured untouched.
        if (selConfig != null) {

            final String configName = selConfig.getValue(name);

            if (configName != null) {

                if (configName.compareToIgnoreCase("YES") == 0) {

                    isConfigured = true;
                } else {

                    logicalPortName = configName;
                    isConfigured = true;
                }
            }
        }
    }
}
