/*
 * Exercises the USB layer chosen by a system property against a device with the vendor and product
 * ids below, which shows a vendor interface and an audio-control interface. Tests reach the device
 * by two routes: the project's USBFactory and IUSBDevice API (listing, streams, attach listeners,
 * the listing printed by main) and the lower-level usbio classes through openDevice. The property
 * is set once before all tests, so every factory call in the class uses the same layer.
 */
package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.usbio.UsbDevice;
import com.alvozo.usbio.UsbDeviceEnumerator;
import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbPnPEvent;
import com.alvozo.usbio.UsbPnPNotificator;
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

	/**
	 * These ids match the "Device: vid_0aa7 pid_4999" line that USBFactory.main is expected to
	 * print in the last test.
	 */
	private static final int VID = 0x0AA7;
	private static final int PID = 0x4999;

	@BeforeAll
	static void usbioLayer() {
		// Runs before any test, so even the first USBFactory call in this class goes through the
		// usbio layer.
		System.setProperty("com.alvozo.jdd.usb", "usbio");
	}

	/** @param path 0 for the vendor interface, 1 for the audio-control interface */
	private static UsbDevice openDevice(int path) throws Exception {
		// enumerate() fills the list that createDeviceInstance indexes by path, so it has to run
		// first; the device comes back already opened.
		UsbDeviceEnumerator enumerator = new UsbDeviceEnumerator();
		enumerator.enumerate();
		UsbDevice device = enumerator.createDeviceInstance(path);
		device.open();
		return device;
	}

	@Test
	void devicesAreListedAndStreamsWriteAndReadBack() throws Exception {
		// one device a path, one path an interface
		List<IUSBDevice> devices = USBFactory.getUSBDevices(VID, PID);
		// The one vid/pid pair gives two entries, one per interface, ordered interface 0 then
		// interface 1.
		assertEquals(2, devices.size());
		assertEquals(0, devices.get(0).getUSBDeviceIdentificationAttributes().getInterfaceNumber());
		assertEquals(1, devices.get(1).getUSBDeviceIdentificationAttributes().getInterfaceNumber());
		// Filtering on serial number and interface 0 leaves only the vendor-interface entry.
		List<IUSBDevice> vendor = USBFactory.getUSBDevices(VID, PID, "USBIO0001", new USBDeviceIdentificationAttributes((byte) 0));
		assertEquals(1, vendor.size());
		IUSBDevice device = vendor.get(0);
		assertEquals("USBIO0001", device.getSerialNumber());
		assertEquals("USBIO Loopback", device.getStringDescriptor((byte) 2));

		// 0x02 is an OUT endpoint and 0x81 an IN endpoint (bit 7 set); both take 64-byte packets.
		OutputStream out = device.getOutputStream(0x02, 64, 1, false, "out");
		InputStream in = device.getInputStream(0x81, 64, 1, false, "in");
		byte[] message = { 1, 2, 3, 4, 5 };
		out.write(message);
		byte[] got = new byte[5];
		// The bytes written on 0x02 come back unchanged on 0x81, so one read returns all 5.
		assertEquals(5, in.read(got, 0, 5));
		assertArrayEquals(message, got);
		// the end of a short packet read byte by byte is no end of the stream
		out.write(new byte[] { 6, 7 });
		assertEquals(6, in.read());
		assertEquals(7, in.read());
		// write(int) sends the single byte 8, and the next read() returns it as the int 8.
		out.write(8);
		assertEquals(8, in.read());
	}

	@Test
	void cyclingThePortIsReportedAsRemovalThenArrival() throws Exception {
		BlockingQueue<IUSBDevice> attached = new LinkedBlockingQueue<>();
		// Collects devices reported by USBFactory's attach listener; its product id is checked
		// after the port cycle.
		USBFactory.addUSBDeviceListener(attached::add);
		BlockingQueue<UsbPnPEvent> events = new LinkedBlockingQueue<>();
		UsbPnPNotificator notificator = new UsbPnPNotificator();
		notificator.addPnPListener(events::add);
		// The notificator must be started before the port cycle, or the removal and arrival events
		// are missed.
		notificator.start();
		openDevice(0).cyclePort();
		// poll gives null after 5 s, so a missing event fails here with a NullPointerException and
		// does not hang; the expected order is two removals, then one arrival.
		assertTrue(events.poll(5, TimeUnit.SECONDS).isDeviceRemoved());
		assertTrue(events.poll(5, TimeUnit.SECONDS).isDeviceRemoved());
		assertTrue(events.poll(5, TimeUnit.SECONDS).isDeviceAdded());
		assertEquals(PID, attached.poll(5, TimeUnit.SECONDS).getProductId());
		notificator.stop();
	}

	@Test
	void descriptorTreeAndFeatureUnitWork() throws Exception {
		// Checks the class string of the first interface in configuration 0 of path 0, the vendor
		// interface.
		assertEquals("vendor specific", UsbDeviceInfo.getInterfaceDescriptors(new UsbDeviceInfo(openDevice(0))
				.getConfigurationDescriptor(0))[0].getInterfaceClassString());
		UsbDevice device = openDevice(1);
		UsbDeviceInfo info = new UsbDeviceInfo(device);
		// A null parent makes the device descriptor the root of the tree that is then rendered to
		// text.
		UsbTreeNode tree = UsbDescriptorTree.buildDeviceTree(null, info.getDeviceDescriptor());
		String text = UsbDescriptorTree.getSubDescriptorTreeString(tree, true);

		UsbConfigurationDescriptor configuration = info.getConfigurationDescriptor(0);
		UsbInterfaceDescriptor audioControl = UsbDeviceInfo.getInterfaceDescriptors(configuration)[0];
		UsbAudioControlFeatureUnitDescriptor featureUnitDescriptor = null;
		for (UsbDescriptor d : configuration.getSubDescriptors()) {
			// Type 0x24 is the class-specific interface descriptor and subtype 0x06 at byte 2 is
			// the audio feature unit; if several match the last one is kept, and if none match the
			// null fails at the next assertion.
			if (d.getDescriptorType() == 0x24 && d.getUnsignedByte(2) == 0x06) {
				featureUnitDescriptor = new UsbAudioControlFeatureUnitDescriptor(d);
			}
		}
		// Only the first line of the descriptor's text is looked for in the tree text; the full
		// tree text is the failure message.
		assertTrue(text.contains(featureUnitDescriptor.toString().split("\n")[0]), text);
		UsbAudioControlFeatureUnit featureUnit = new UsbAudioControlFeatureUnit(device, audioControl, featureUnitDescriptor);
		// Channel 1 volume is written and read back from the device, so -1234 must round-trip
		// exactly.
		featureUnit.setVolume((short) -1234, 1);
		assertEquals(-1234, featureUnit.getVolume(1));

		// On a headless machine the rest is skipped; the device checks above have already run.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// A one-element array lets the lambda hand the frame out, since it may only capture
		// effectively final locals.
		JFrame[] frame = new JFrame[1];
		// invokeAndWait runs the block on the Swing event thread and waits for it, so the frame
		// exists and is shown before the assertions below.
		SwingUtilities.invokeAndWait(() -> {
			try {
				frame[0] = new JFrame("Feature unit");
				UsbAudioControlFeatureUnitPanel panel = new UsbAudioControlFeatureUnitPanel(featureUnit);
				frame[0].add(panel);
				frame[0].pack();
				frame[0].setVisible(true);
				// the slider after the label "Vol(1)" moves channel 1's volume on the device
				List<Component> parts = List.of(panel.getComponents());
				for (int i = 0; i < parts.size(); i++) {
					// The slider is taken as the component right after the "Vol(1)" label.
					if (parts.get(i) instanceof JLabel && "Vol(1)".equals(((JLabel) parts.get(i)).getText())) {
						((JSlider) parts.get(i + 1)).setValue(-600);
					}
				}
			} catch (Exception e) {
				// Checked exceptions cannot leave a Runnable, so they are wrapped.
				throw new IllegalStateException(e);
			}
		});
		assertTrue(frame[0].isShowing());
		// Reading -600 back shows that moving the slider wrote the new volume to the device.
		assertEquals(-600, featureUnit.getVolume(1));
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void usbFactoryMainListsTheDevice() {
		// The assertions compare exact whole lines in the returned list and print the list when
		// they fail.
		List<String> lines = LogCapture.start();
		USBFactory.main(new String[0]);
		assertTrue(lines.contains("Device: vid_0aa7 pid_4999"), lines.toString());
		assertTrue(lines.contains("0x03: USBIO0001"), lines.toString());
	}
}
