/*
 * Immutable value object for one USB endpoint: its address, maximum packet size, pipe type and
 * direction, all set once in the constructor. getCopy builds a new instance from the same four
 * values, and toString prints the address in hex.
 */
package com.alvozo.jdd.usb.descriptors;

import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBPipeType;

public class USBEndpointDescriptor {
    private final byte endpointAddress;
    private final int maxPacketSize;
    private final EUSBPipeType pipeType;
    private final EUSBDirection direction;
    /**
     * Masks the signed address byte to 0..255 before hex formatting, so address 0x81 prints as 81
     * rather than ffffff81.
     */
    private static final int INTEGER_LOWEST_8_BITS = 0xFF;

    public USBEndpointDescriptor(byte endpointAddress, int maxPacketSize,
            EUSBPipeType pipeType, EUSBDirection direction) {
        super();
        this.endpointAddress = endpointAddress;
        this.maxPacketSize = maxPacketSize;
        this.pipeType = pipeType;
        this.direction = direction;
    }

    public byte getEndpointAddress() {
        return this.endpointAddress;
    }

    public int getMaxPacketSize() {
        return this.maxPacketSize;
    }

    public EUSBPipeType getPipeType() {
        return this.pipeType;
    }

    public EUSBDirection getDirection() {
        return this.direction;
    }

    /**
     * The enum references are shared with the copy, which is harmless since enum constants are
     * singletons.
     */
    public USBEndpointDescriptor getCopy() {
        return new USBEndpointDescriptor(this.endpointAddress,
                this.maxPacketSize, this.pipeType, this.direction);
    }

    @Override
    public String toString() {
        return "ENDPOINT=" + Integer.toHexString(INTEGER_LOWEST_8_BITS & this.endpointAddress)
                + ", TYPE=" + this.pipeType + ", DIRECTION=" + this.direction
                + ", MAXPACKETSIZE=" + this.maxPacketSize;
    }
}
