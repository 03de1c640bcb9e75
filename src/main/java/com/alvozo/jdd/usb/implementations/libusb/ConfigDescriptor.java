/*
 * Immutable holder for one USB configuration's values and its interface descriptors, with lookups
 * by interface number and by endpoint address. getEndpointDescriptor first finds the interface
 * through getInterfaceDescriptor, then asks that interface for the endpoint, so a miss at either
 * level reaches the caller as an IOException. toString nests each interface's own text dump under
 * the configuration header.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import java.io.IOException;

public class ConfigDescriptor {

    private final int numInterfaces;
    private final int configuration;
    private final int configurationValue;
	private final int attributes;
	private final int maxPower;
    private final InterfaceDescriptor[] interfaces;
    
    /**
     * The parameter order puts configurationValue before configuration, the reverse of the field
     * declarations, so callers must pass them in this order.
     */
    public ConfigDescriptor(int numInterfaces, int configurationValue, int configuration, int attributes, int maxPower, InterfaceDescriptor[] interfaces) {
        
        this.numInterfaces = numInterfaces;
        this.configuration = configuration;
        this.configurationValue = configurationValue;
        this.attributes = attributes;
        this.maxPower = maxPower;
        this.interfaces = interfaces;
    }
    
    public int getNumberOfInterfaces() {
        return this.numInterfaces;
    }

    public int getConfigValue() {
        return this.configurationValue;
    }

    public int getConfigIndex() {
        return this.configuration;
    }

    public int getAttributes() {
        return attributes;
    }

    public int getMaxPower() {
        return maxPower;
    }
    
    public InterfaceDescriptor[] getInterfaces() {
        return this.interfaces;
    }
    
    /**
     * Linear scan that returns the first entry whose interface number equals iFace; an empty array
     * or no match throws an IOException naming the number.
     */
    public InterfaceDescriptor getInterfaceDescriptor(int iFace) throws IOException {
        InterfaceDescriptor ifDesc = null;
        for (int i = 0; i < this.interfaces.length; i++) {
            if(this.interfaces[i].getInterfaceNumber() == iFace) {
                ifDesc =  this.interfaces[i];
                break;
            }
        }
        if (ifDesc == null) {
            throw new IOException("Invalid interface number: " + iFace);
        }
        return ifDesc;
    }
    
    
	/**
	 * The IOException comes either from an unknown interface number or from an address not present
	 * on that interface.
	 */
	public EndpointDescriptor getEndpointDescriptor(int iFace, int endPointAddress) throws IOException{
	    InterfaceDescriptor intDes = getInterfaceDescriptor(iFace);
	    return intDes.getEndpointDescriptor(endPointAddress);
	}

    
    @Override
    public String toString() {
        
        StringBuilder buffer = new StringBuilder();
		buffer.append("Config value: ").append(getConfigValue()).
			   append(" Config index: ").append(getConfigIndex());
		int numInts = getNumberOfInterfaces();
		buffer.append("\nAttributes: ").append(getAttributes()).
		       append(" Interfaces: ").append(numInts).append("\n");
		// Each index i is looked up as an interface number; when no interface carries that number,
		// the header for i is still written and the exception is dropped, leaving that entry
		// empty.
		for (int i = 0; i < numInts; i++) {
		    try {
		        buffer.append("Interface descriptor ").append(i).
		               append(":\n");
		        buffer.append(getInterfaceDescriptor(i).toString()).
		        append("\n");
		    } catch(IOException ioe) {}
		}
		return buffer.toString();
    }
    
}
