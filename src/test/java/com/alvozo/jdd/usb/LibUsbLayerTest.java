package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The default layer on Linux: libusb, through usb4java. */
class LibUsbLayerTest {

	@Test
	void libusbLayerInitialisesAndLists() throws Exception {
		System.clearProperty("com.alvozo.jdd.usb");
		USBFactory.checkUsbImplementation();
		assertTrue(USBFactory.getUsbImplVersion().contains("libusb"), USBFactory.getUsbImplVersion());
		assertNotNull(USBFactory.getUSBDevices(-1, -1));
		// a device that isn't there is not found, and the lookup doesn't fail
		assertTrue(USBFactory.getUSBDevices(0x0AA7, 0x4532, "X", new USBDeviceIdentificationAttributes((byte) 0)).isEmpty());
	}
}
