package com.alvozo.jdd.usb.implementations.test.simulation;

import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.descriptors.USBInterfaceDescriptor;
import com.alvozo.jdd.usb.implementations.test.USBDevice;

import java.util.List;

/**
 * To simulate a valid and invalid responses of endpoint 0 depending on a
 * provided {@link IEndpoint0Handler} a factory method is required for creating
 * an {@link ISimulatedUsbDevice}.
 * 
 * The method {@link USBSimulationFactory#createSimulatedUsbDevice} will create
 * a simulated USB device, backed by a {@link USBDevice} object.
 */
public final class USBSimulationFactory {

	private USBSimulationFactory() {
	}

	/**
	 * Each call creates a new USBDevice and returns it only through its simulation interface.
	 */
	public static ISimulatedUsbDevice createSimulatedUsbDevice(
		int vendorId,
		int productId,
		String serialNumber,
		USBInterfaceDescriptor interfaceDescriptor,
		USBEndpointDescriptor[] endpointDescriptors)
	{
		ISimulatedUsbDevice newSimulatedUsbDevice = new USBDevice(vendorId, productId, serialNumber, interfaceDescriptor, endpointDescriptors);
		return newSimulatedUsbDevice;
	}

	/**
	 * Searches in the {@link USBFactory#getUSBDevices} output for any attached USB
	 * device simulation. Then the number of the returned device will be greater
	 * than 0.
	 * 
	 * @return true, if any USB device is returned.
	 */
	public static boolean isAnySimulatedUsbDeviceAttached() {
		// Vendor and product id -1 request any device. The list is not filtered further, so any
		// listed device yields true.
		List<IUSBDevice> usbDevices = USBFactory.getUSBDevices(-1, -1);
		if (usbDevices.isEmpty()) {
			return false;
		}

		return true;
	}
}
