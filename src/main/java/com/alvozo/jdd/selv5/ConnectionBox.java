package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IConnectionBox;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * Object representing the connected customer connection box.
 * It can switch up to three LEDs and four relays on and off and it reports
 * status changes of the four input contacts and the relays, too.
 * The box is controlled by vendor commands.
 */
public class ConnectionBox extends SelPort implements IConnectionBox {
    /**
     * Status payload layout: byte 2 holds the input contacts, byte 3 holds the relays (low nibble)
     * and the LEDs (high nibble).
     */
    private static final int SIZE_CCB_STATUS = 4;
    private static final int SIZE_CCB_CMD = 4;

    /**
     * Bits 0 to 3 stand for channel 1 to 4 of the inputs or relays.
     */
    private static final byte STATUS_BIT_1 = 0x01;
    private static final byte STATUS_BIT_2 = 0x02;
    private static final byte STATUS_BIT_3 = 0x04;
    private static final byte STATUS_BIT_4 = 0x08;
    /**
     * Placed in cmd[0] instead of a relay or LED number to ask for the status.
     */
    private static final byte CCB_STATUS = 0x10;

    /**
     * Sent in cmd[1] to switch a relay or LED on or off.
     */
    private static final byte CCB_ON = (byte) 0xFF;
    private static final byte CCB_OFF = 0x00;

    /**
     * Last raw status from the device. The isXxxOn() getters read this cache, not the device, so
     * they return false until the first status event arrives.
     */
    private final byte[] ccbStatus = new byte[SIZE_CCB_STATUS];

    /**
     * Per-channel state last reported to listeners, used so that only changes raise events.
     * Because they start false, channels that are off at startup raise no first event.
     */
    boolean[] ccbInputStatus = new boolean[4];
    boolean[] ccbRelayStatus = new boolean[4];


    /**
     * Constructor.
     *
     * @param subSel   the sub SEL this port belongs to
     * @param objectId the object id of this port
     */
    public ConnectionBox(SubSel subSel, int objectId) {
        super(subSel, 99, objectId, ESelPortClass.CONNECTION_BOX);
        selPortType = ESelPortType.CUSTOMER_CONNECTION_BOX;
    }

    /* {@inheritDoc} */
    @Override /* called by SelPort super class */
    protected void initializeStatus() throws JddIoException {
        // The reply is not read here. ccbStatus is only filled when the status arrives through
        // processEventMessage().
        getStatus();
    }

    /**
     * Processes the events received by this ESEL port from the device.
     * Marshals the contents for its further processing.
     */
    @Override
    protected void processEventMessage(EventMessage event) throws JddIoException {
        DigitalIOStatus portStatus = null;

        byte[] data = event.readCharArray();

        // Payloads shorter than 4 bytes are dropped with a warning and leave the cache untouched.
        // Longer payloads are accepted, but only the first 4 bytes are used.
        if (data.length >= ccbStatus.length) {
            System.arraycopy(data, 0, ccbStatus, 0, ccbStatus.length);
        } else {
            // unknown receive data
            logger.warning("unknown/invalid CCB receive data, size =" + data.length);
            return;
        }

        boolean[] inputStatus = new boolean[4];
        boolean[] relayStatus = new boolean[4];

        // Example: data[2] = 0x05 gives inputs 1 and 3 on, inputs 2 and 4 off.
        inputStatus[0] = (data[2] & STATUS_BIT_1) == STATUS_BIT_1;
        inputStatus[1] = (data[2] & STATUS_BIT_2) == STATUS_BIT_2;
        inputStatus[2] = (data[2] & STATUS_BIT_3) == STATUS_BIT_3;
        inputStatus[3] = (data[2] & STATUS_BIT_4) == STATUS_BIT_4;

        // Only the low nibble of byte 3 is decoded here. LED bits in the high nibble are cached
        // but raise no event.
        relayStatus[0] = (data[3] & STATUS_BIT_1) == STATUS_BIT_1;
        relayStatus[1] = (data[3] & STATUS_BIT_2) == STATUS_BIT_2;
        relayStatus[2] = (data[3] & STATUS_BIT_3) == STATUS_BIT_3;
        relayStatus[3] = (data[3] & STATUS_BIT_4) == STATUS_BIT_4;

        // Emits one event per changed input, named INPUT1 to INPUT4, with value 1 for on and 0 for
        // off.
        for (int i = 0; i < 4; i++) {
            if (inputStatus[i] != ccbInputStatus[i]) {
                ccbInputStatus[i] = inputStatus[i];
                portStatus = new DigitalIOStatus(this.getSelType(), this.getDeviceNumber(), this.getPortClass(), this.getPortType(), "INPUT" + (i + 1), "INPUT" + (i + 1), this.getSubSelName(), inputStatus[i] ? (byte) 1 : (byte) 0);

                if (logger.isLoggable(Level.FINEST))
                    logger.finest(toString() + ": status change at " + event.getEventTime() + " to " + inputStatus[i]);

                queuePortStatusEvent(portStatus);
            }
        }
        // Same for relays, named RELAY1 to RELAY4.
        for (int i = 0; i < 4; i++) {
            if (relayStatus[i] != ccbRelayStatus[i]) {
                ccbRelayStatus[i] = relayStatus[i];
                portStatus = new DigitalIOStatus(this.getSelType(), this.getDeviceNumber(), this.getPortClass(), this.getPortType(), "RELAY" + (i + 1), "RELAY" + (i + 1), this.getSubSelName(), relayStatus[i] ? (byte) 1 : (byte) 0);

                if (logger.isLoggable(Level.FINEST))
                    logger.finest(toString() + ": status change at " + event.getEventTime() + " to " + relayStatus[i]);

                queuePortStatusEvent(portStatus);
            }
        }
    }

    /**
     * Enables one of the 4 relays.
     *
     * @param relayNumber number of the relay (1, 2, 3 or 4)
     * @param milliTime   will automatically disabled after this time in ms. 0 = stays on infinite
     */
    public void relayOn(int relayNumber, int milliTime)
            throws JddIoException {
        final int CCB_MIN_RELAY_NO = 1;
        final int CCB_MAX_RELAY_NO = 4;

        // The range check comes before the command is built, so an invalid number never reaches
        // the device.
        if (relayNumber < CCB_MIN_RELAY_NO || relayNumber > CCB_MAX_RELAY_NO) {
            throw new JddIoException(
                    "Wrong CCB-Relay number (" + relayNumber + ")",
                    logger);
        }

        try {
            byte[] cmd = new byte[SIZE_CCB_CMD];
            cmd[0] = (byte) relayNumber;
            cmd[1] = CCB_ON;
            // An on-time of 0 is sent as 0xFFFF, meaning the relay stays on. Any other time is
            // sent big-endian in two bytes, for example 1500 ms becomes 0x05, 0xDC.
            if (milliTime == 0) {
                cmd[2] = (byte) 0xFF;
                cmd[3] = (byte) 0xFF;
            } else {
                cmd[2] = (byte) ((milliTime >> 8) & 0xFF);
                cmd[3] = (byte) (milliTime & 0xFF);
            }

            // A failure is logged with the device error and rethrown unchanged.
            subSel.sendVendorRequest(cmd);
        } catch (JddIoException jddIoEx) {
            logger.fine("Failed Ccb.relayOn():" + jddIoEx.getDeviceError());

            throw jddIoEx;
        }
    }

    /**
     * Disables one of the 4 relays.
     *
     * @param relayNumber number of the relay (1, 2, 3 or 4)
     * @throws JddIoException relay could not be switched off by some reason.
     */
    public void relayOff(int relayNumber)
            throws JddIoException {
        final int CCB_MIN_RELAY_NO = 1;
        final int CCB_MAX_RELAY_NO = 4;

        if (relayNumber < CCB_MIN_RELAY_NO || relayNumber > CCB_MAX_RELAY_NO) {
            throw new JddIoException(
                    "Wrong CCB-Relay number (" + relayNumber + ")",
                    logger);
        }

        try {
            byte[] cmd = new byte[SIZE_CCB_CMD];
            cmd[0] = (byte) relayNumber;
            cmd[1] = CCB_OFF;
            // The time field gets the same 0xFFFF pattern that relayOn uses for an unlimited
            // on-time.
            cmd[2] = (byte) 0xFF;
            cmd[3] = (byte) 0xFF;

            subSel.sendVendorRequest(cmd);
        } catch (JddIoException jddIoEx) {
            logger.fine("Failed Ccb.relayOff():" + jddIoEx.getDeviceError());

            throw jddIoEx;
        }

    }


    /**
     * Switches one of the LEDs on.
     *
     * @param led number of the LEd (10, 11 or 12) 10=GREEN, 11=YELLOW, 12=RED.
     * @throws JddIoException if any failures will occur
     */
    public void ledOn(int led)
            throws JddIoException {
        final int CCB_MIN_LED_NO = 10;
        final int CCB_MAX_LED_NO = 12;

        if (led < CCB_MIN_LED_NO || led > CCB_MAX_LED_NO) {
            throw new JddIoException(
                    "Wrong CCB-LED number (" + led + ")",
                    logger);
        }

        try {
            byte[] cmd = new byte[SIZE_CCB_CMD];
            // LED numbers 10 to 12 share cmd[0] with relay numbers 1 to 4. The number alone
            // selects the target.
            cmd[0] = (byte) led;
            cmd[1] = CCB_ON;
            cmd[2] = (byte) 0xFF;
            cmd[3] = (byte) 0xFF;

            subSel.sendVendorRequest(cmd);
        } catch (JddIoException jddIoEx) {
            logger.fine("Failed Ccb.ledOn():" + jddIoEx.getDeviceError());

            throw jddIoEx;
        }
    }

    /**
     * Switches one of the LEDs off.
     *
     * @param led number of the LEd (10, 11 or 12) 10=GREEN, 11=YELLOW, 12=RED.
     * @throws JddIoException if any failures will occur
     */
    public void ledOff(int led)
            throws JddIoException {
        final int CCB_MIN_LED_NO = 10;
        final int CCB_MAX_LED_NO = 12;

        if (led < CCB_MIN_LED_NO || led > CCB_MAX_LED_NO) {
            throw new JddIoException(
                    "Wrong CCB-LED number (" + led + ")",
                    logger);
        }

        try {
            byte[] cmd = new byte[SIZE_CCB_CMD];
            cmd[0] = (byte) led;
            cmd[1] = CCB_OFF;
            cmd[2] = (byte) 0xFF;
            cmd[3] = (byte) 0xFF;

            subSel.sendVendorRequest(cmd);
        } catch (JddIoException jddIoEx) {
            logger.fine("Failed Ccb.ledOff():" + jddIoEx.getDeviceError());

            throw jddIoEx;
        }
    }

    /**
     * Returns the state of one of the relays.
     *
     * @param relayNumber number of the relay (1, 2, 3 or 4)
     * @return the state of the relay.
     * @throws JddIoException if any failures will occur
     */
    public boolean isRelayOn(int relayNumber)
            throws JddIoException {
        final int CCB_MIN_RELAY_NO = 1;
        final int CCB_MAX_RELAY_NO = 4;

        if (relayNumber < CCB_MIN_RELAY_NO || relayNumber > CCB_MAX_RELAY_NO) {
            throw new JddIoException(
                    "Wrong CCB-relay number (" + relayNumber + ")",
                    logger);
        }

        // Reads the cached byte 3. Relay 1 uses mask 0x01, relay 4 uses mask 0x08.
        return (ccbStatus[3] & (1 << (relayNumber - 1))) != 0;
    }

    /**
     * Returns the state of one of the input contacts.
     *
     * @param incontactNumber number of the input contact (1, 2, 3 or 4)
     * @return the state of the contact.
     * @throws JddIoException if any failures will occur
     */
    public boolean isInputOn(int incontactNumber)
            throws JddIoException {
        final int CCB_MIN_INCONTACT_NO = 1;
        final int CCB_MAX_INCONTACT_NO = 4;
        if (incontactNumber < CCB_MIN_INCONTACT_NO
                || incontactNumber > CCB_MAX_INCONTACT_NO) {
            throw new JddIoException(
                    "Wrong CCB-incontact number (" + incontactNumber + ")",
                    logger);
        }

        // Reads the cached byte 2, with the same masks as the relays.
        return (ccbStatus[2] & (1 << (incontactNumber - 1))) != 0;
    }

    /**
     * Returns the state of one of the LEDs.
     *
     * @param led number of the LEd (10, 11 or 12)
     * @return the state of the LED.
     * @throws JddIoException if any failures will occur
     */
    public boolean isLEDOn(int led)
            throws JddIoException {
        final int CCB_MIN_LED_NO = 10;
        final int CCB_MAX_LED_NO = 12;

        if (led < CCB_MIN_LED_NO || led > CCB_MAX_LED_NO) {
            throw new JddIoException(
                    "Wrong CCB-LED number (" + led + ")",
                    logger);
        }

        // LEDs are in the high nibble of byte 3: LED 10 uses 0x10, LED 11 uses 0x20, LED 12 uses
        // 0x40.
        return (ccbStatus[3] & (16 << (led - 10))) != 0;
    }

    /**
     * Sends the CCB status request to the device.
     */
    private void getStatus()
            throws JddIoException {
        byte[] cmd = new byte[SIZE_CCB_CMD];
        // The status request is 0x10 followed by three zero bytes.
        cmd[0] = CCB_STATUS;
        cmd[1] = CCB_OFF;
        cmd[2] = (byte) 0;
        cmd[3] = (byte) 0;

        subSel.sendVendorRequest(cmd);
    }
}
