/*
 * Exercises the simulated USB layer chosen through the com.alvozo.jdd.usb property: lookups by
 * ids, serial and interface, attach and detach listeners, input after a reattach, the
 * serial-number matching rules, and active connections that write, read, reopen, fake errors and
 * detect duplicate devices. Each test attaches its own boards and detaches them at its end,
 * because the lookups count every board attached at that moment.
 */
package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.usb.connection.EUsbConnectionState;
import com.alvozo.jdd.usb.connection.EUsbPipeDirection;
import com.alvozo.jdd.usb.connection.IActiveUsbConnection;
import com.alvozo.jdd.usb.connection.UsbConnectionSpecification;
import com.alvozo.jdd.usb.connection.UsbFactory;
import com.alvozo.jdd.usb.connection.UsbInPipe;
import com.alvozo.jdd.usb.connection.UsbOutPipe;
import com.alvozo.jdd.usb.connection.UsbPipeSpecification;
import com.alvozo.stubs.SimulatedSelBoard;

class UsbTestLayerTest {

	private static final int CTM = ESelType.SEL_CTM.getProductId();
	private static final int PS = ESelType.SEL_PS.getProductId();
	/** GET_OBJECTS request with sequence number 5. */
	private static final byte[] GET_OBJECTS = { 1, 5, 0, 0, 1, 1 };

	@BeforeAll
	static void testLayer() {
		// Set before any factory call, so every test in the class uses the simulated layer.
		System.setProperty("com.alvozo.jdd.usb", "test");
	}

	@Test
	void devicesAreFoundByIdsSerialAndInterface() {
		SimulatedSelBoard a = new SimulatedSelBoard(CTM, "A");
		SimulatedSelBoard b = new SimulatedSelBoard(CTM, "B");
		SimulatedSelBoard c = new SimulatedSelBoard(PS, "C");
		a.attach();
		b.attach();
		c.attach();
		// With -1 for both vendor and product, all three attached boards are found, and vendor
		// 0x0AA7 with the CTM id narrows this to a and b.
		assertEquals(3, USBFactory.getUSBDevices(-1, -1).size());
		assertEquals(2, USBFactory.getUSBDevices(0x0AA7, CTM).size());
		// Serial "B" with interface 0 selects only board b, and the same device object is
		// returned.
		List<IUSBDevice> found = USBFactory.getUSBDevices(0x0AA7, CTM, "B", new USBDeviceIdentificationAttributes((byte) 0));
		assertEquals(1, found.size());
		assertSame(b.getDevice(), found.get(0));
		// A null serial applies no serial filter, while interface 1 matches none of the boards.
		assertEquals(2, USBFactory.getUSBDevices(0x0AA7, CTM, null, new USBDeviceIdentificationAttributes((byte) 0)).size());
		assertTrue(USBFactory.getUSBDevices(0x0AA7, CTM, new USBDeviceIdentificationAttributes((byte) 1)).isEmpty());
		assertTrue(USBFactory.getUSBDevices(0x0AA7, 0x4599).isEmpty());
		a.detach();
		b.detach();
		c.detach();
	}

	@Test
	void attachAndDetachReachTheListeners() throws Exception {
		BlockingQueue<IUSBDevice> attached = new LinkedBlockingQueue<>();
		IUSBDeviceConnectedListener listener = attached::add;
		USBFactory.addUSBDeviceListener(listener);
		SimulatedSelBoard board = new SimulatedSelBoard(PS, "D");
		board.attach();
		IUSBDevice device = attached.poll(5, TimeUnit.SECONDS);
		assertSame(board.getDevice(), device);
		BlockingQueue<String> detached = new LinkedBlockingQueue<>();
		device.addUSBDeviceDisconnectedListener(() -> detached.add("gone"));
		board.detach();
		assertEquals("gone", detached.poll(5, TimeUnit.SECONDS));
		USBFactory.removeUSBDeviceListener(listener);
		board.attach();
		// After the listener is removed, a new attach must not reach it within 300 ms.
		assertTrue(attached.poll(300, TimeUnit.MILLISECONDS) == null);
		board.detach();
	}

	@Test
	void dataPutAfterAReattachIsReadFromItsStart() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(PS, "H");
		board.attach();
		// The stream is opened before any data is put, and it is kept across the detach and
		// reattach below.
		AUSBInputStream in = ((IUSBDevice) board.getDevice()).getInputStream(0x81, 64, 1, false, "in");
		board.getDevice().getSimulatedInEndpoint((byte) 0x81).put(new byte[] { 1, 2, 3 });
		assertEquals(1, in.read());
		board.detach();
		board.attach();
		board.getDevice().getSimulatedInEndpoint((byte) 0x81).put(new byte[] { 4, 5, 6 });
		byte[] data = new byte[8];
		// Of the first data, bytes 2 and 3 were still unread when the board left, yet this read
		// returns 3 bytes starting with 4, the new data.
		assertEquals(3, in.read(data, 0, 8));
		assertEquals(4, data[0]);
		board.detach();
	}

	@Test
	void serialNumbersMatchByFamilyAndPosition() {
		// An empty serial on either side matches anything. Without a family, only the part after
		// the semicolon is compared as a position, so "F2;07" matches ";07" but "F2;08" doesn't.
		assertTrue(USBFactory.isSerialNumberAsExpected("12345", "12345"));
		assertTrue(USBFactory.isSerialNumberAsExpected("", "12345"));
		assertTrue(USBFactory.isSerialNumberAsExpected("12345", ""));
		assertFalse(USBFactory.isSerialNumberAsExpected("12345", "54321"));
		// position only
		assertTrue(USBFactory.isSerialNumberAsExpected("F1;07", "07"));
		assertTrue(USBFactory.isSerialNumberAsExpected("F2;07", ";07"));
		assertFalse(USBFactory.isSerialNumberAsExpected("F2;08", ";07"));
		assertTrue(USBFactory.isSerialNumberAsExpected("F2;255", ";07"));
		// family only
		assertTrue(USBFactory.isSerialNumberAsExpected("F1;09", "F1;"));
		assertFalse(USBFactory.isSerialNumberAsExpected("F2;09", "F1;"));
		assertTrue(USBFactory.isSerialNumberAsExpected("12345", "F1;"));
		// family and position
		assertTrue(USBFactory.isSerialNumberAsExpected("F1;07", "F1;07"));
		assertFalse(USBFactory.isSerialNumberAsExpected("F2;07", "F1;07"));
	}

	@Test
	void connectionWritesAndReadsAlsoAfterReopenAndSimulatesErrors() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(CTM, "E");
		board.attach();
		UsbPipeSpecification inSpec = new UsbPipeSpecification("in", EUsbPipeDirection.IN, (byte) 0x81, 64, 1, false);
		UsbPipeSpecification outSpec = new UsbPipeSpecification("out", EUsbPipeDirection.OUT, (byte) 0x02, 64, 1, false);
		IActiveUsbConnection connection = UsbFactory.createActiveConnection(() -> { },
				new UsbConnectionSpecification("test", "sel", 0x0AA7, CTM, (byte) 0, List.of(inSpec, outSpec)), 50);
		UsbInPipe in = connection.getUsbInPipe("in");
		UsbOutPipe out = connection.getUsbOutPipe("out");
		// The second round checks that a connection made passive can be made active again and
		// still exchange data. The 7-byte response carries the request's sequence number 5 in byte
		// 1.
		for (int round = 0; round < 2; round++) {
			connection.setActive();
			waitForState(connection, EUsbConnectionState.WORKING);
			out.write(GET_OBJECTS);
			byte[] response = new byte[64];
			assertEquals(7, in.read(response));
			assertEquals(5, response[1]);
			connection.setPassive();
			waitForState(connection, EUsbConnectionState.IDLE);
		}
		connection.setActive();
		waitForState(connection, EUsbConnectionState.WORKING);
		// Arms a failure on the next operation of that one pipe, first for the out pipe and then
		// for the in pipe.
		out.setNextSimulatedError(1);
		assertThrows(IOException.class, () -> out.write(GET_OBJECTS));
		in.setNextSimulatedError(1);
		assertThrows(IOException.class, () -> in.read(new byte[64]));
		connection.shutdown();
		board.detach();
	}

	@Test
	void twoIdenticalDevicesMakeTheConfigurationNotUnique() throws Exception {
		SimulatedSelBoard a = new SimulatedSelBoard(PS, "F");
		SimulatedSelBoard b = new SimulatedSelBoard(PS, "G");
		a.attach();
		b.attach();
		IActiveUsbConnection connection = UsbFactory.createActiveConnection(() -> { },
				new UsbConnectionSpecification("test", "sel", 0x0AA7, PS, (byte) 0, List.of()), 50);
		connection.setActive();
		waitForState(connection, EUsbConnectionState.DEVICE_CONFIGURATION_NOT_UNIQUE);
		// The state must still be DEVICE_CONFIGURATION_NOT_UNIQUE 200 ms later, not only briefly.
		Thread.sleep(200);
		assertEquals(EUsbConnectionState.DEVICE_CONFIGURATION_NOT_UNIQUE, connection.getStatus().getState());
		connection.shutdown();
		a.detach();
		b.detach();
	}

	/**
	 * Polls up to 100 times at 20 ms, about 2 seconds, then asserts the state so a timeout fails
	 * with the state actually reached.
	 */
	static void waitForState(IActiveUsbConnection connection, EUsbConnectionState state) throws InterruptedException {
		for (int i = 0; i < 100 && connection.getStatus().getState() != state; i++) {
			Thread.sleep(20);
		}
		assertEquals(state, connection.getStatus().getState());
	}
}
