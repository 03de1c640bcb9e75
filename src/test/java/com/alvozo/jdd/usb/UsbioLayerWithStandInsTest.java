package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbDeviceEnumerator;
import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.descriptor.UsbConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlFeatureUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.control.UsbAudioControlFeatureUnit;
import com.alvozo.usbio.descriptor.cs.audio.control.gui.UsbAudioControlFeatureUnitPanel;
import com.alvozo.usbio.utils.UsbDescriptorTree;
import com.alvozo.usbio.utils.UsbTreeNode;

/** The USBIO layer on the stand-in of the USBIO driver library (stubs/native/usbio.c). */
class UsbioLayerWithStandInsTest {

	private static final int VID = 0x0AA7;
	private static final int PID = 0x4999;

	@BeforeAll
	static void usbioLayer() {
		System.setProperty("com.alvozo.jdd.usb", "usbio");
	}

	private static UsbDevice openDevice() throws Exception {
		UsbDeviceEnumerator enumerator = new UsbDeviceEnumerator();
		enumerator.enumerate();
		UsbDevice device = enumerator.createDeviceInstance(0);
		device.open();
		return device;
	}

	@Test
	void devicesAreListedAndStreamsWriteAndReadBack() throws Exception {
		List<IUSBDevice> devices = USBFactory.getUSBDevices(VID, PID);
		assertEquals(1, devices.size());
		IUSBDevice device = devices.get(0);
		assertEquals("USBIO0001", device.getSerialNumber());
		assertEquals("USBIO Loopback", device.getStringDescriptor((byte) 2));
		assertEquals(1, USBFactory.getUSBDevices(VID, PID, "USBIO0001", new USBDeviceIdentificationAttributes((byte) 0)).size());

		OutputStream out = device.getOutputStream(0x02, 64, 1, false, "out");
		InputStream in = device.getInputStream(0x81, 64, 1, false, "in");
		byte[] message = { 1, 2, 3, 4, 5 };
		out.write(message);
		byte[] got = new byte[5];
		assertEquals(5, in.read(got, 0, 5));
		assertArrayEquals(message, got);
	}

	@Test
	void attachOfTheDeviceIsReportedByPlugAndPlay() throws Exception {
		BlockingQueue<IUSBDevice> attached = new LinkedBlockingQueue<>();
		USBFactory.addUSBDeviceListener(attached::add);
		IUSBDevice device = attached.poll(5, TimeUnit.SECONDS);
		assertEquals(PID, device.getProductId());
	}

	@Test
	void descriptorTreeAndFeatureUnitWork() throws Exception {
		UsbDevice device = openDevice();
		UsbDeviceInfo info = new UsbDeviceInfo(device);
		UsbTreeNode tree = UsbDescriptorTree.buildDeviceTree(null, info.getDeviceDescriptor());
		String text = UsbDescriptorTree.getSubDescriptorTreeString(tree, true);

		UsbConfigurationDescriptor configuration = info.getConfigurationDescriptor(0);
		assertEquals("vendor specific", UsbDeviceInfo.getInterfaceDescriptors(configuration)[0].getInterfaceClassString());
		UsbInterfaceDescriptor audioControl = UsbDeviceInfo.getInterfaceDescriptors(configuration)[1];
		UsbAudioControlFeatureUnitDescriptor featureUnitDescriptor = null;
		for (UsbDescriptor d : configuration.getSubDescriptors()) {
			if (d.getDescriptorType() == 0x24 && d.getUnsignedByte(2) == 0x06) {
				featureUnitDescriptor = new UsbAudioControlFeatureUnitDescriptor(d);
			}
		}
		assertTrue(text.contains(featureUnitDescriptor.toString().split("\n")[0]), text);
		UsbAudioControlFeatureUnit featureUnit = new UsbAudioControlFeatureUnit(device, audioControl, featureUnitDescriptor);
		featureUnit.setVolume((short) -1234, 1);
		assertEquals(-1234, featureUnit.getVolume(1));

		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = new JFrame("Feature unit");
				frame[0].add(new UsbAudioControlFeatureUnitPanel(featureUnit));
				frame[0].pack();
				frame[0].setVisible(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(frame[0].isShowing());
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void usbFactoryMainListsTheDevice() {
		List<String> lines = LogCapture.start();
		USBFactory.main(new String[0]);
		assertTrue(lines.contains("Device: vid_0aa7 pid_4999"), lines.toString());
		assertTrue(lines.contains("0x03: USBIO0001"), lines.toString());
	}
}
