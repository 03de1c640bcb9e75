/*
 * Immutable set of USB device descriptor values, filled once through the protected constructor and
 * read back through getters. toString lays the values out as a five-line text block, with the
 * vendor and product IDs in uppercase hex and every other value in decimal.
 */
package com.alvozo.jdd.usb.implementations.libusb;

public class DeviceDescriptor {
    
    private final int bcdUSB;
    private final int deviceClass;
    private final int deviceSubClass;
    private final int deviceProtocol;
    private final int maxPacketSize0;
    
    private final int idVendor;
    private final int idProduct;
    private final int bcdDevice;
    
    private final int manufacturer;
    private final int product;
    /**
     * Unlike the other fields this one is a short, so getSerial returns a short.
     */
    private final short serialNumber;
    private final int numConfigurations;
    
    
    /**
     * Arguments are stored exactly as given, with no range checks; the parameter bcDevice feeds
     * the bcdDevice field.
     */
    protected DeviceDescriptor(int bcdUSB, int deviceClass, int deviceSubClass, 
                               int deviceProtocol, int maxPacketSize0, int idVendor, 
                               int idProduct, int bcDevice, int manufacturer, 
                               int product, short serialNumber, 
                               int numConfigurations) {
        
        this.bcdUSB = bcdUSB;
        this.deviceClass = deviceClass;
        this.deviceSubClass = deviceSubClass;
        this.deviceProtocol = deviceProtocol;
        this.maxPacketSize0 = maxPacketSize0;
        this.idVendor = idVendor;
        this.idProduct = idProduct;
        this.bcdDevice = bcDevice;
        this.manufacturer = manufacturer;
        this.product = product;
        this.serialNumber = serialNumber;
        this.numConfigurations = numConfigurations;
    }
    
    public int getBcdUSB() {
        return this.bcdUSB;
    }

    public int getDeviceClass() {
        return this.deviceClass;
    }

    public int getDeviceSubClass() {
        return this.deviceSubClass;
    }

    public int getDeviceProtocol() {
        return this.deviceProtocol;
    }

    public int getMaxPacketSize0() {
        return this.maxPacketSize0;
    }

    public int getVendorId() {
        return this.idVendor;
    }

    public int getProductId() {
        return this.idProduct;
    }

    public int getBcdDevice() {
        return this.bcdDevice;
    }

    public int getManufacturer() {
        return this.manufacturer;
    }

    public int getProduct() {
        return this.product;
    }

    public short getSerial() {
        return this.serialNumber;
    }

    public int getNumConfigurations() {
        return this.numConfigurations;
    }

    @Override
    public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Integer.toHexString gives unsigned hex without leading zeros; for example vendor 4660
		// prints as 0x1234 and product 10 as 0xA, while a negative int would print as eight
		// digits.
		buffer.append("Vendor:Product ID: 0x").
				append(Integer.toHexString(getVendorId()).toUpperCase()).
				append(":0x").
				append(Integer.toHexString(getProductId()).toUpperCase());
		buffer.append(" Device class:subclass: ").append(getDeviceClass()).
				append(":").append(getDeviceSubClass());
		buffer.append("\nDevice protocol: ").append(getDeviceProtocol()).
				append(" max packet size 0: ").append(getMaxPacketSize0());
		// Manufacturer, product and serial are printed as their raw numeric values.
		buffer.append("\nmanufacturer: ").append(getManufacturer()).
				append(" product: ").append(getProduct());
		buffer.append("\nSernum: ").append(getSerial()).
				append(" Num configs: ").append(getNumConfigurations());
		// The BCD fields print in decimal, so a bcdUSB of 0x0200 appears as 512.
		buffer.append("\n bcdUSB: ").append(getBcdUSB()).
				append(" bcdDevice: ").append(getBcdDevice());
		return buffer.toString();
	}

}
