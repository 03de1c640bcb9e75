/*
 * Immutable holder for a USB interface's number, class and subclass bytes, set once by the
 * constructor and only read afterwards through getters. The bytes are signed in Java, so values
 * above 127 come back negative.
 */
package com.alvozo.jdd.usb.descriptors;

public class USBInterfaceDescriptor {
    private final byte interfaceNumber;
    private final byte interfaceClass;
    private final byte interfaceSubClass;

    public USBInterfaceDescriptor(byte interfaceNumber, byte interfaceClass,
            byte interfaceSubClass) {
        super();
        this.interfaceNumber = interfaceNumber;
        this.interfaceClass = interfaceClass;
        this.interfaceSubClass = interfaceSubClass;
    }

    public byte getInterfaceNumber() {
        return this.interfaceNumber;
    }

    public byte getInterfaceClass() {
        return this.interfaceClass;
    }

    public byte getInterfaceSubClass() {
        return this.interfaceSubClass;
    }

}
