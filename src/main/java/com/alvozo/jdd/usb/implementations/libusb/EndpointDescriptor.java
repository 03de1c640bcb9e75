/*
 * Builds a USB endpoint descriptor from raw descriptor numbers, deriving the base class's pipe
 * type from the attribute bits and its direction from the address bits. The other raw values stay
 * in this class and appear in toString.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBPipeType;

public class EndpointDescriptor extends USBEndpointDescriptor {
    
    static final short LIBUSB_ENDPOINT_IN           = 1;
    static final short LIBUSB_ENDPOINT_OUT          = 0;
    
    /**
     * These hold the same values as the case labels that getPipeType matches against the low two
     * attribute bits.
     */
    static final short LIBUSB_TRANSFER_TYPE_CONTROL     = 0;
    static final short LIBUSB_TRANSFER_TYPE_ISOCHRONOUS = 1;
    static final short LIBUSB_TRANSFER_TYPE_BULK        = 2;
    static final short LIBUSB_TRANSFER_TYPE_INTERRUPT   = 3;
    
    private final int attributes;
    private final int interval;
    private final int refresh;
    private final int synchAddress;
    
    
    protected EndpointDescriptor(int endpointAddress, int attributes, 
            int maxPacketSize, int interval, int refresh, int syncAddress) {
    	
    	// The helpers are static because they must run before the superclass constructor; the
    	// address is narrowed to a byte, which keeps its low 8 bits.
    	super((byte) endpointAddress, maxPacketSize, getPipeType(attributes), getDirection(endpointAddress));
        this.attributes = attributes;
        this.interval = interval;
        this.refresh = refresh;
        this.synchAddress = syncAddress;
    }

    public int getAttributes() {
        return this.attributes;
    }

    public int getIntervall() {
        return this.interval;
    }

    public int getRefresh() {
        return this.refresh;
    }

    public int getSyncAddress() {
        return this.synchAddress;
    }
    
    /**
     * Only bits 0 and 1 decide the type; for example attributes 13 (binary 1101) give 1, which is
     * ISOCHRONOUS. The mask limits the switch to 0 through 3, so case 2 is what selects BULK.
     */
    private static EUSBPipeType getPipeType(int attributes) {
    	
    	// take only the first two bits of the attributes;
    	switch (attributes & 0x3) {
    	case 0:
    		return EUSBPipeType.CONTROL;
    	case 1:
    		return EUSBPipeType.ISOCHRONOUS;
    	case 3:
    		return EUSBPipeType.INTERRUPT;
    	case 2:
    	default:
    		return EUSBPipeType.BULK;
    			
    	}
    }
    
    /**
     * For example address 0x81 gives (0x80 >> 7) = 1, which is DEVICE_TO_HOST, while 0x02 gives 0,
     * which is HOST_TO_DEVICE.
     */
    private static EUSBDirection getDirection(int endPointAddress){
    	// the MSB of the endpoint address shows the direction 
    	int directionControl = (endPointAddress & 0x80) >> 7;
    	if(directionControl == 0){
    		return EUSBDirection.HOST_TO_DEVICE;	
    	} else {
    		return EUSBDirection.DEVICE_TO_HOST;
    	}
    }
    
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
		// The 0xff mask keeps the output to at most two hex digits, so 0x81 prints as 81 even when
		// the address is held as a negative byte.
		buffer.append("Endpoint address: 0x").
		       append(Integer.toHexString(
                    getEndpointAddress()&0xff)).
                       append(" Attributes: ").append(getAttributes());
		buffer.append("\nMax packet size: ").
		       append(getMaxPacketSize());
		buffer.append(" interval: ").append(getIntervall());
		buffer.append("\nRefresh: ").append(getRefresh());
		buffer.append(" Sync address: ").append(getSyncAddress());
		return buffer.toString();
    }

}
