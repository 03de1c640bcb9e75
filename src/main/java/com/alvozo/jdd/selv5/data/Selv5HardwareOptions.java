package com.alvozo.jdd.selv5.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 
 * Purpose:<br/>
 * A class to encapsulate hardware info, flags etc delivered by the I/O-boards of SEL-devices<br/>
 * This object is used for internal communication within Sel Agent logic and additionally is visible and processable
 * from outside.
 * 
 */
public class Selv5HardwareOptions implements Serializable {
    private static final long serialVersionUID = 201004271625L;

    /**
     * These fields are transient but are written and read explicitly, in the order undefined,
     * alarmBoxInstalled, consoleFunction. readObject and writeObject must keep that same order.
     */
    private transient boolean undefined;
    private transient boolean alarmBoxInstalled;
    private transient boolean consoleFunction;

    /**
     * Constructor for not specified hardware options
     */
    public Selv5HardwareOptions() {
        // this is quite equal to a hardware board which does not deliver hardware options info
        this.undefined = true;
        this.alarmBoxInstalled = false;
        this.consoleFunction = false;
    }

    /**
     * Used to define device hardware options
     * 
     * @param alarmBoxInstalled
     *            installation flag
     * @param consoleFunction
     *            console function configuration flag
     */
    public Selv5HardwareOptions(final boolean alarmBoxInstalled, final boolean consoleFunction) {
        // this is the real hardware board, which delivers interesting info
        this.undefined = false;
        this.alarmBoxInstalled = alarmBoxInstalled;
        this.consoleFunction = consoleFunction;
    }

    /**
     * Converts a data from one table format(of firmware together with actual driver delivers raw data with it) into
     * more comfortable object representation.
     * 
     * @param buffer
     *            data in wire format
     * @return Object representation of data
     */
    public static Selv5HardwareOptions fromBytes(final byte[] buffer) {

        // Only buffer[0] is read, so an empty buffer throws. Bit 7 set means no options were
        // delivered, giving the undefined form. Otherwise bit 0 is the alarm box and bit 1 is the
        // console function, and other bits are ignored: 0x03 sets both flags, 0x80 gives
        // undefined.
        if ((buffer[0] & 0x80) == 0) {
            boolean f0 = (((buffer[0] & 0x01) != 0));
            boolean f1 = (((buffer[0] & 0x02) != 0));
            return new Selv5HardwareOptions(f0, f1);
        }
        return new Selv5HardwareOptions();
    }

    /**
     * @return the undefined
     */
    public boolean isUndefined() {
        return undefined;
    }

    /**
     * @return the alarmBoxInstalled
     */
    public boolean isAlarmBoxInstalled() {
        return alarmBoxInstalled;
    }

    /**
     * @return the consoleFunction
     */
    public boolean isConsoleFunction() {
        return consoleFunction;
    }

    /**
     * used to encapsulate entity fields into serializable hardware options table.
     * 
     * @return byte[] with wire packed data(if encodes more then one byte in order: low byte first)
     */
    public byte[] toBytes() {
        // This is the inverse of fromBytes. A defined object only ever sets bits 0 and 1, with bit
        // 7 clear.
        if (!undefined) {
            byte b0 = 0;

            if (alarmBoxInstalled) {
                b0 |= 0x01;
            }

            if (consoleFunction) {
                b0 |= 0x02;
            }

            return new byte[] { b0 };
        }

        // 0xFF has bit 7 set, so fromBytes reads it back as undefined.
        return new byte[] { (byte)0xFF };
    }

    /**
     * private method used to read the data of the transient fields.
     * 
     * @param oin
     *            ObjectInputStream as the original argument of readObject method inside
     *            <code>private void readObject(final ObjectInputStream oin) throws IOException, ClassNotFoundException</code>
     *            main serialization method.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(final ObjectInputStream oin) throws IOException, ClassNotFoundException {
        // The field order here must match writeObject exactly, or the flags are assigned to the
        // wrong fields.
        oin.defaultReadObject();
        this.undefined = oin.readBoolean();
        this.alarmBoxInstalled = oin.readBoolean();
        this.consoleFunction = oin.readBoolean();
    }

    /**
     * private method used to store the data of the transient fields.
     * 
     * @param oout
     *            ObjectOutputStream as the original argument of writeObject method inside
     *            <code>private void writeObject(final ObjectOutputStream oout) throws IOException</code> main
     *            serialization method.
     * @throws IOException
     */
    private void writeObject(final ObjectOutputStream oout) throws IOException {
        oout.defaultWriteObject();
        oout.writeBoolean(this.undefined);
        oout.writeBoolean(this.alarmBoxInstalled);
        oout.writeBoolean(this.consoleFunction);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(80);

        sb.append("Selv5HardwareOptions[");
        if (this.undefined) {
            sb.append("*undefined*");
        } else {
            sb.append("alarm.installed=").append(this.alarmBoxInstalled);
            sb.append(",console=").append(this.consoleFunction);
        }
        sb.append("]");

        return sb.toString();
    }

}
