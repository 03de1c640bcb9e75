/*
 * Simulates a USB host as one shared registry of devices that exist only in memory. Plug-and-play
 * calls from this package add a device to the registry and tell the registered listeners, or take
 * a device out again. The getUSBDevices variants read that registry. Each query first picks
 * devices by vendor and product id, then may narrow them by serial number and by identification
 * attributes. Every step builds a new list, so callers never receive the registry itself. The
 * device list and the listener list are each guarded by locking the list itself.
 */
package com.alvozo.jdd.usb.implementations.test;

import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.implementations.IUSBImplementation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This USB implementation is an easy test implementation that simulates the USB behaviour.
 * There is no real USB connection involved!
 */
public class USBImplementation implements IUSBImplementation {

	private static final String CLASS_NAME = "USBImplementation";

	/**
	 * These are prefixes for the entry log. With vendor 0x1234 and product 0x5678 the logged text
	 * is "VID:1234,PID:5678", and a wildcard -1 logs as "ffffffff".
	 */
	private static final String TEXT_VID = "VID:";

	private static final String TEXT_PID = ",PID:";

	/**
	 * The logger name swaps every ".usb." for ".static.usb.", so this class logs under
	 * "com.alvozo.jdd.static.usb.implementations.test.USBImplementation".
	 */
	private static final Logger logger = Logger.getLogger(USBImplementation.class.getName().replace(".usb.", ".static.usb."));

	/**
	 * The instance is created eagerly when the class loads, so getReference never returns null and
	 * needs no lock.
	 */
	private static USBImplementation instance = new USBImplementation();

	/**
	 * Registered listeners, without duplicates; every access in this class locks this list.
	 */
	private final List<IUSBDeviceConnectedListener> listeners;

	/**
	 * The simulated attached devices, in attach order; every access in this class locks the list
	 * itself.
	 */
	List<IUSBDevice> allDevices = new ArrayList<IUSBDevice>();

	/**
	 * Middle part of the logger names built by USBInputStream and USBOutputStream.
	 */
	public static String LOGGER_POSTFIX_2 = "test";

	/**
	 * Constructor, making the class a singleton.
	 */
	private USBImplementation() {
		this.listeners = new ArrayList<IUSBDeviceConnectedListener>();
	}

	/**
	 * @return The singleton reference for this class.
	 */
	public static USBImplementation getReference() {
		return instance;
	}

	@Override
	public void addUSBDeviceListener(final IUSBDeviceConnectedListener listener) {
		synchronized (this.listeners) {
			// contains uses equals, so a listener equal to one already registered is not added a
			// second time.
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	@Override
	public void removeUSBDeviceListener(final IUSBDeviceConnectedListener listener) {
		synchronized (this.listeners) {
			// Removing a listener that was never registered does nothing.
			if (this.listeners.contains(listener)) {
				this.listeners.remove(listener);
			}
		}
	}

	@Override
	public String getVersionInformation() {
		return "USB TEST SIMULATION - USB BEHAVIOUR IS SIMULATED!!!!";
	}

	@Override
	public void checkUsbImplementation() throws IOException {
		// nothing to check on this simulation
	}

	@Override
	public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId) {
		final String methodName = "getUSBDevices";
		logger.entering(CLASS_NAME, methodName, TEXT_VID + Integer.toHexString(vendorId) + TEXT_PID + Integer.toHexString(productId));
		final List<IUSBDevice> devices = this.getUSBDevicesInternal(vendorId, productId);
		logger.exiting(CLASS_NAME, methodName, devices);
		return devices;
	}

	private List<IUSBDevice> getUSBDevicesInternal(final int vendorId, final int productId) {
		final List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
		synchronized (this.allDevices) {
			for (final IUSBDevice dev : this.allDevices) {
				// Both ids must match, or both must be -1 to take every device. A single -1 is no
				// wildcard, so (-1, 0x5678) only finds devices whose vendor id is itself -1.
				if (((dev.getVendorId() == vendorId) && (dev.getProductId() == productId)) || ((vendorId == -1) && (productId == -1))) {
					devices.add(dev);
				}
			}
		}
		return devices;
	}

	@Override
	public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId, final USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
		final String methodName = "getUSBDevices";
		logger.entering(CLASS_NAME, methodName, TEXT_VID + Integer.toHexString(vendorId) + TEXT_PID + Integer.toHexString(productId) + ",USBIdent:(" + deviceIndentificationAttributes
				+ ")");
		final List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
		final List<IUSBDevice> devicesVenProd = this.getUSBDevicesInternal(vendorId, productId);
		// This overload narrows the vendor/product matches by attributes only; the serial number
		// plays no part.
		final List<IUSBDevice> devicesVenProdClass = this.filterListWithDeviceIdentificationAttributes(devicesVenProd, deviceIndentificationAttributes);
		devices.addAll(devicesVenProdClass);
		logger.exiting(CLASS_NAME, methodName, devices);
		return devices;
	}

	@Override
	public List<IUSBDevice> getUSBDevices(final int vendorId, final int productId, final String serialNumber, final USBDeviceIdentificationAttributes deviceIndentificationAttributes) {
		final String methodName = "getUSBDevices";
		logger.entering(CLASS_NAME, methodName, TEXT_VID + Integer.toHexString(vendorId) + TEXT_PID + Integer.toHexString(productId) + ",SER:" + serialNumber + ",USBIdent:("
				+ deviceIndentificationAttributes + ")");
		final List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
		final List<IUSBDevice> devicesVenProd = this.getUSBDevicesInternal(vendorId, productId);
		// The serial number is checked before the identification attributes, so attributes are
		// read only for devices that already passed the id and serial checks.
		final List<IUSBDevice> devicesVenProdSer = this.filterListWithSerialNumber(devicesVenProd, serialNumber);
		final List<IUSBDevice> devicesVenProdSerClass = this.filterListWithDeviceIdentificationAttributes(devicesVenProdSer, deviceIndentificationAttributes);
		devices.addAll(devicesVenProdSerClass);
		logger.exiting(CLASS_NAME, methodName, devices);
		return devices;
	}

	@Override
	public String getModSeg() {
		return "$MOD$ 131121 1001 USBSimulation Copyright (c) Example Vendor";
	}

	private List<IUSBDevice> filterListWithSerialNumber(final List<IUSBDevice> inputList, final String serialNumberFilter) {
		final List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
		for (final IUSBDevice dev : inputList) {
			final String serialNumberOfDevice = dev.getSerialNumber();
			// A null or empty filter takes every device, as in the libusb layer.
			if ((serialNumberFilter == null) || serialNumberFilter.isEmpty()
					|| USBFactory.isSerialNumberAsExpected(serialNumberOfDevice, serialNumberFilter)) {
				devices.add(dev);
			}
		}
		return devices;
	}

	private List<IUSBDevice> filterListWithDeviceIdentificationAttributes(final List<IUSBDevice> inputList,
			final USBDeviceIdentificationAttributes expectedDeviceIndentificationAttributes) {
		final List<IUSBDevice> devices = new ArrayList<IUSBDevice>();
		for (final IUSBDevice dev : inputList) {
			// A device whose attributes cannot be read is logged and left out, while the remaining
			// devices are still checked.
			try {
				final USBDeviceIdentificationAttributes currentDeviceIdentificationAttributes = dev.getUSBDeviceIdentificationAttributes();
				if (currentDeviceIdentificationAttributes.isAsExpected(expectedDeviceIndentificationAttributes)) {
					devices.add(dev);
				}
			} catch (final IOException e) {
				logger.log(Level.SEVERE, "Cannot compare device identification attributes!", e);
			}
		}
		return devices;
	}

	/**
	 * Called when the simulation plugs in a device. It registers the device once, then tells every
	 * listener, even when the device was already registered.
	 */
	void pnpEventAttached(final USBDevice device) {
		logger.log(Level.WARNING, "PnPEvent (device attached) " + device.getDevicePath());
		synchronized (this.allDevices) {
			if (!this.allDevices.contains(device)) {
				this.allDevices.add(device);
			}
		}

		// make a copy to not lock the list objects while calling "unknown" code (listeners)
		final ArrayList<IUSBDeviceConnectedListener> listenersCopy = new ArrayList<IUSBDeviceConnectedListener>();
		synchronized (this.listeners) {
			listenersCopy.addAll(this.listeners);
		}
		// Listeners run on the caller's thread, one after another in registration order.
		for (final IUSBDeviceConnectedListener listener : listenersCopy) {
			logger.log(Level.FINEST, "notifying...      " + listener + " (" + listener.getClass().getName() + ")");
			listener.deviceAttached(device);
			logger.log(Level.FINEST, "notification done " + listener + " (" + listener.getClass().getName() + ")");
		}
	}

	/**
	 * This only takes the device out of the registry; unlike attach, no listener is called.
	 */
	void pnpEventDetached(final USBDevice device) {
		logger.log(Level.WARNING, "PnPEvent (device detached) " + device.getDevicePath());
		synchronized (this.allDevices) {
			if (this.allDevices.contains(device)) {
				this.allDevices.remove(device);
			}
		}
	}

}
