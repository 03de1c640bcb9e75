/*
 * Holds one USB interface setting with its endpoint descriptors, and passes the number, class and
 * subclass to the base class as bytes. getEndpointDescriptor searches the endpoints by unsigned
 * address, and toString nests each endpoint's own dump.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.descriptors.USBInterfaceDescriptor;

import java.io.IOException;

public class InterfaceDescriptor extends USBInterfaceDescriptor {
    
    private final int alternateSetting;
    private final int numEndpoints;
    private final int interfaceProtocol;
    private final EndpointDescriptor[] epDescr;

    private static final int INTEGER_LOWEST_8_BITS = 0xFF;	// This will mask all but lowest 8 bits of an integer

    public InterfaceDescriptor(byte interfaceNumber, int alternateSetting, int numEndpoints, 
            				  int interfaceClass, int interfaceSubClass, 
            				  int interfaceProtocol,
            				  EndpointDescriptor[] epDescr) {
    	// Class and subclass are cut to 8 bits before storage; a class of 255 is stored as the
    	// byte -1.
    	super(interfaceNumber, (byte) (INTEGER_LOWEST_8_BITS & interfaceClass), (byte) (INTEGER_LOWEST_8_BITS &interfaceSubClass));
        this.alternateSetting = alternateSetting;
        this.numEndpoints = numEndpoints;
        this.interfaceProtocol = interfaceProtocol;
        this.epDescr = epDescr;
    }

    public int getAlternateSetting() {
        return this.alternateSetting;
    }

    public int getNumberOfEndpoints() {
        return this.numEndpoints;
    }

    public int getInterfaceProtocol() {
        return this.interfaceProtocol;
    }
    
    public EndpointDescriptor[] getEndpointDescriptors() {
        return this.epDescr;
    }
    
    /**
     * The stored address is masked to the range 0 to 255 before the comparison, so callers must
     * pass the unsigned form, such as 0x81 (129) rather than -127. The first match wins, and no
     * match throws an IOException naming the hex address and the interface number.
     */
    public EndpointDescriptor getEndpointDescriptor(int endpointAddress) throws IOException {
        for (int i = 0; i < this.epDescr.length; i++) {
            if (((epDescr[i].getEndpointAddress()) & 0xFF)== endpointAddress) {
                return this.epDescr[i];
            }
        }
        throw new IOException("No endpoint descriptor found for address 0x" 
                + Integer.toHexString(endpointAddress).
                toUpperCase() + " on interface " + getInterfaceNumber());
    }

	@Override
	public String toString() {
	    StringBuilder buffer = new StringBuilder();
		buffer.append("Interface number: ").append(
				getInterfaceNumber()).append(" Alternate setting: ").append(
				getAlternateSetting());
		buffer.append("\nInterface class:subclass: ").append(
				getInterfaceClass()).append(":").append(
				getInterfaceSubClass());
		int numEps = getNumberOfEndpoints();
		buffer.append("\nInterface protocol: ").append(
				getInterfaceProtocol()).append(" Num endpoins: ")
				.append(numEps);
		EndpointDescriptor[] eps = this.getEndpointDescriptors();
		// The loop runs to numEndpoints rather than to the array length, so the array must hold at
		// least that many entries.
		for (int i = 0; i < numEps; i++) {
			buffer.append("\nEndpoint ").append(i).append(":\n");
			buffer.append(eps[i].toString());
		}
		return buffer.toString();
	}


}
