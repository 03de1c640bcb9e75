/*
 * Stand-in for a SEL v5 I/O board (a device, not rebuilt): a plain simulation on the project's
 * USB simulation layer (-Dcom.alvozo.jdd.usb=test). It lists the objects it is given, answers each
 * request with status OK and, for a getter, the value last set by the matching setter (or a
 * default), keeps its EEPROM storage bytes, and sends an event frame when a value changes, unless a port
 * switched the object's events off. The object list layout is the one described in SubSel.
 * Its DFU side: the module header vendor request, DETACH followed by a re-attach in DFU mode (a twin
 * device with product id | 0x8000), GETSTATUS with the DFU states, DNLOAD that keeps the blocks it
 * receives, and the standby vendor request.
 */
package com.alvozo.stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alvozo.jdd.usb.connection.EUsbError;
import com.alvozo.jdd.usb.connection.UsbException;
import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.descriptors.USBInterfaceDescriptor;
import com.alvozo.jdd.usb.enums.EUSBDirection;
import com.alvozo.jdd.usb.enums.EUSBPipeType;
import com.alvozo.jdd.usb.enums.EUSBRequestDirection;
import com.alvozo.jdd.usb.enums.EUSBRequestRecipient;
import com.alvozo.jdd.usb.enums.EUSBRequestType;
import com.alvozo.jdd.usb.implementations.test.simulation.ESimulatedUsbCableState;
import com.alvozo.jdd.usb.implementations.test.simulation.IDataReceiver;
import com.alvozo.jdd.usb.implementations.test.simulation.IEndpoint0Handler;
import com.alvozo.jdd.usb.implementations.test.simulation.ISimulatedUsbDevice;
import com.alvozo.jdd.usb.implementations.test.simulation.USBSimulationFactory;

public class SimulatedSelBoard implements IDataReceiver, IEndpoint0Handler {

	public static final int VENDOR_ID = 0x0AA7;

	/** Object pairs sent per GET_OBJECTS / GET_NEXT_OBJECTS response. */
	private static final int OBJECTS_PER_SEGMENT = 8;
	private static final int EEPROM_SIZE = 4096;
	/** Length of one segment of the DFU module header. */
	private static final int MODHDR_SEGMENT = 64;
	private static final int DFU_IDLE = 2;
	private static final int DFU_DNLOAD_IDLE = 5;

	/** Per class: getter method id to default value. */
	private static final Map<Integer, Map<Integer, byte[]>> GETTERS = new HashMap<>();
	/** Per class: setter method id to {getter method id, value (null: the first parameter)}. */
	private static final Map<Integer, Map<Integer, Object[]>> SETTERS = new HashMap<>();

	static {
		// digital input
		getter(2, 1, bool(false));
		getter(2, 2, ushort(0));
		getter(2, 4, ushort(0));
		setter(2, 3, 2, null);
		setter(2, 5, 4, null);
		// digital output: setHigh, setLow, toggle, toggleSynchron
		getter(3, 1, bool(false));
		getter(3, 5, bool(false));
		setter(3, 2, 1, bool(true));
		setter(3, 3, 1, bool(false));
		setter(3, 4, 5, bool(true));
		setter(3, 6, 5, bool(true));
		// audio
		getter(1, 7, uchar(0));
		getter(1, 8, bool(true));
		getter(1, 9, bool(true));
		getter(1, 0x0A, bool(false));
		getter(1, 0x11, bool(false));
		getter(1, 0x12, uchar(50));
		getter(1, 0x13, uchar(50));
		setter(1, 0x0C, 7, null);
		setter(1, 0x0D, 0x12, null);
		setter(1, 0x0E, 0x13, null);
		setter(1, 0x14, 0x12, null);
		setter(1, 0x15, 0x13, null);
		setter(1, 0x0F, 8, bool(true));
		setter(1, 0x10, 8, bool(false));
		setter(1, 0x05, 9, bool(true));
		setter(1, 0x04, 9, bool(false));
		// eeprom: releases, serial numbers, position code
		getter(5, 2, chars(new byte[10]));
		getter(5, 3, chars(new byte[10]));
		getter(5, 4, ulong(0));
		getter(5, 5, ulong(0));
		getter(5, 13, uchar(0));
		setter(5, 7, 2, null);
		setter(5, 8, 3, null);
		setter(5, 9, 4, null);
		setter(5, 10, 5, null);
		setter(5, 14, 13, null);
		// fan: turn on, turn off
		getter(6, 1, bool(false));
		getter(6, 2, bool(false));
		setter(6, 3, 1, bool(true));
		setter(6, 4, 1, bool(false));
		// shutter: open and close answer true and report the position (4 opened, 2 closed)
		getter(8, 2, uchar(2));
		getter(8, 5, bool(false));
		getter(8, 6, bool(true));
		setter(8, 1, 2, uchar(4));
		setter(8, 3, 2, uchar(2));
		setter(8, 4, 5, bool(false));
		// system: status 0 running, 1 booting (reboot), 2 shutdown; cancel returns to running
		getter(9, 1, uchar(0));
		setter(9, 2, 1, uchar(1));
		setter(9, 3, 1, uchar(2));
		setter(9, 4, 1, uchar(0));
		// alarm box
		getter(10, 1, bool(true));
		for (int mid = 5; mid <= 8; mid++) {
			getter(10, mid, bool(false));
		}
		setter(10, 2, 5, bool(true));
		setter(10, 3, 5, bool(false));
		setter(10, 4, 6, bool(false));
		// exception: reset clears it
		getter(11, 1, bool(false));
		setter(11, 2, 1, bool(false));
		// analog input
		getter(12, 1, ushort(0));
	}

	private static void getter(int classId, int methodId, byte[] defaultValue) {
		GETTERS.computeIfAbsent(classId, c -> new HashMap<>()).put(methodId, defaultValue);
	}

	private static void setter(int classId, int methodId, int getterId, byte[] value) {
		SETTERS.computeIfAbsent(classId, c -> new HashMap<>()).put(methodId, new Object[] { getterId, value });
	}

	private final int productId;
	private final String usbSerialNumber;
	private final ISimulatedUsbDevice device;
	/** The board in DFU mode. */
	private final ISimulatedUsbDevice dfuDevice;
	private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
	private int dfuState = DFU_IDLE;
	private final List<int[]> objects = new ArrayList<>();
	private final Map<String, byte[]> values = new HashMap<>();
	/** Objects whose events were switched off; events are on until a port switches them off. */
	private final Set<String> eventsOff = new HashSet<>();
	private final List<byte[]> requests = new ArrayList<>();
	private final byte[] eeprom = new byte[EEPROM_SIZE];
	private int objectListPosition;
	private int eventSequence;
	private byte[] displayData = new byte[0];
	private String fruSerialHex = "0000000000000001";
	private String systemSerialHex = "0000000000000000";
	private String modId = "$MOD$ 200101 1050 sel_board.frm";

	public SimulatedSelBoard(int productId, String usbSerialNumber) {
		this.productId = productId;
		this.usbSerialNumber = usbSerialNumber;
		Arrays.fill(eeprom, (byte) 0xFF);
		USBEndpointDescriptor[] endpoints = {
				new USBEndpointDescriptor((byte) 0x81, 64, EUSBPipeType.BULK, EUSBDirection.DEVICE_TO_HOST),
				new USBEndpointDescriptor((byte) 0x02, 64, EUSBPipeType.BULK, EUSBDirection.HOST_TO_DEVICE),
				new USBEndpointDescriptor((byte) 0x03, 1024, EUSBPipeType.BULK, EUSBDirection.HOST_TO_DEVICE) };
		// interface class 0xFF, subclass 0x01: the board can switch to DFU mode
		device = USBSimulationFactory.createSimulatedUsbDevice(VENDOR_ID, productId, usbSerialNumber,
				new USBInterfaceDescriptor((byte) 0, (byte) 0xFF, (byte) 1), endpoints);
		device.setEndpoint0Handler(this);
		dfuDevice = USBSimulationFactory.createSimulatedUsbDevice(VENDOR_ID, productId | 0x8000, usbSerialNumber,
				new USBInterfaceDescriptor((byte) 0, (byte) 0xFF, (byte) 1), new USBEndpointDescriptor[0]);
		dfuDevice.setEndpoint0Handler(this);
		device.getSimulatedOutEndpoint((byte) 0x02).registerDataReceiver(this);
		device.getSimulatedOutEndpoint((byte) 0x03).registerDataReceiver(this);
	}

	/** Lists an object (port) of the board. */
	public synchronized SimulatedSelBoard addObject(int classId, int objectId) {
		objects.add(new int[] { classId, objectId });
		return this;
	}

	public void setFruSerialHex(String hex) {
		fruSerialHex = hex;
	}

	/** The system serial number, 16 hex digits, reported in string descriptor 0x81. */
	public void setSystemSerialHex(String hex) {
		systemSerialHex = hex;
	}

	public void setModId(String modId) {
		this.modId = modId;
	}

	public ISimulatedUsbDevice getDevice() {
		return device;
	}

	public void attach() {
		device.simulateDeviceAttached();
	}

	public void detach() {
		device.simulateDeviceDetached();
	}

	/**
	 * Changes a value on the board side, e.g. an input going high (class 2, method 1,
	 * {@link #bool(boolean)}), and sends its event if the object's events are on.
	 */
	public void setValue(int classId, int objectId, int methodId, byte[] typedValue) {
		byte[] event = store(classId, objectId, methodId, typedValue);
		if (event != null) {
			device.getSimulatedInEndpoint((byte) 0x81).put(event);
		}
	}

	/** @return the value of a getter as typed bytes (tag and data) */
	public synchronized byte[] getValue(int classId, int objectId, int methodId) {
		byte[] v = values.get(key(classId, objectId, methodId));
		if (v == null) {
			v = GETTERS.getOrDefault(classId, Map.of()).get(methodId);
		}
		return v;
	}

	/** @return every request frame received so far */
	public synchronized List<byte[]> getRequests() {
		return new ArrayList<>(requests);
	}

	public synchronized byte[] getEeprom() {
		return eeprom.clone();
	}

	/** @return the firmware bytes of the last DFU download */
	public synchronized byte[] getFirmware() {
		return firmware.toByteArray();
	}

	public synchronized byte[] getDisplayData() {
		return displayData.clone();
	}

	private static String key(int classId, int objectId, int methodId) {
		return classId + "/" + objectId + "/" + methodId;
	}

	/** Stores the value; returns the event frame to send, or null. */
	private synchronized byte[] store(int classId, int objectId, int methodId, byte[] typedValue) {
		byte[] old = getValue(classId, objectId, methodId);
		values.put(key(classId, objectId, methodId), typedValue);
		if (Arrays.equals(old, typedValue) || eventsOff.contains(classId + "/" + objectId)) {
			return null;
		}
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		long time = System.currentTimeMillis();
		for (int i = 0; i < 4; i++) {
			payload.write((int) (time >> (8 * i)));
		}
		payload.writeBytes(typedValue);
		return frame(3, eventSequence++, classId, objectId, methodId, payload.toByteArray());
	}

	// ---------------------------------------------------------------- typed values

	public static byte[] bool(boolean b) {
		return new byte[] { 7, (byte) (b ? 1 : 0) };
	}

	public static byte[] uchar(int v) {
		return new byte[] { 1, (byte) v };
	}

	public static byte[] ushort(int v) {
		return new byte[] { 3, (byte) v, (byte) (v >> 8) };
	}

	public static byte[] ulong(int v) {
		return new byte[] { 5, (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] chars(byte[] data) {
		byte[] b = new byte[data.length + 2];
		b[0] = 8;
		b[1] = (byte) data.length;
		System.arraycopy(data, 0, b, 2, data.length);
		return b;
	}

	/** @return the typed values of a request's parameters, from offset 6 on */
	private static List<byte[]> parameters(byte[] request) {
		List<byte[]> params = new ArrayList<>();
		int pos = 6;
		while (pos < request.length) {
			int tag = request[pos];
			int size = (tag == 8) ? 2 + (request[pos + 1] & 0xFF) : 1 + new int[] { 0, 1, 1, 2, 2, 4, 4, 1 }[tag];
			params.add(Arrays.copyOfRange(request, pos, pos + size));
			pos += size;
		}
		return params;
	}

	private static int unsigned(byte[] typedValue) {
		int v = 0;
		for (int i = typedValue.length - 1; i >= 1; i--) {
			v = (v << 8) | (typedValue[i] & 0xFF);
		}
		return v;
	}

	private static byte[] frame(int type, int seq, int classId, int objectId, int methodId, byte[] payload) {
		// the length byte counts itself and the status byte
		byte[] f = new byte[7 + payload.length];
		f[0] = (byte) type;
		f[1] = (byte) seq;
		f[2] = (byte) classId;
		f[3] = (byte) objectId;
		f[4] = (byte) methodId;
		f[5] = (byte) (2 + payload.length);
		f[6] = 0;
		System.arraycopy(payload, 0, f, 7, payload.length);
		return f;
	}

	// ---------------------------------------------------------------- USB

	@Override
	public void handleOutgoingData(byte endpointAddress, byte[] buffer, int offset, int length) {
		byte[] data = Arrays.copyOfRange(buffer, offset, offset + length);
		if (endpointAddress == 0x03) {
			synchronized (this) {
				displayData = data;
			}
			return;
		}
		List<byte[]> answer = answer(data);
		for (byte[] frame : answer) {
			device.getSimulatedInEndpoint((byte) 0x81).put(frame);
		}
	}

	/** @return the response, followed by the event the request caused, if any */
	private synchronized List<byte[]> answer(byte[] request) {
		requests.add(request);
		List<byte[]> out = new ArrayList<>();
		int seq = request[1] & 0xFF;
		int classId = request[2] & 0xFF;
		int objectId = request[3] & 0xFF;
		int methodId = request[4] & 0xFF;
		List<byte[]> params = parameters(request);
		byte[] payload = new byte[0];
		int type = 2;
		if (classId == 0 && objectId == 0) {
			if (methodId == 1) {
				objectListPosition = 0;
			}
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			int end = Math.min(objects.size(), objectListPosition + OBJECTS_PER_SEGMENT);
			for (; objectListPosition < end; objectListPosition++) {
				list.writeBytes(uchar(objects.get(objectListPosition)[0]));
				list.writeBytes(uchar(objects.get(objectListPosition)[1]));
			}
			payload = list.toByteArray();
			if (objectListPosition < objects.size()) {
				type = 0x82;
			}
			out.add(frame(type, seq, classId, objectId, methodId, payload));
			return out;
		}
		if (objects.stream().noneMatch(o -> o[0] == classId && o[1] == objectId)) {
			byte[] f = frame(2, seq, classId, objectId, methodId, payload);
			f[6] = 3; // WRONG_OBJECT_ID
			out.add(f);
			return out;
		}
		byte[] event = null;
		Object[] setter = SETTERS.getOrDefault(classId, Map.of()).get(methodId);
		if (methodId == 0 && !params.isEmpty()) {
			if (params.get(0)[1] != 0) {
				eventsOff.remove(classId + "/" + objectId);
			} else {
				eventsOff.add(classId + "/" + objectId);
			}
		} else if (classId == 5 && methodId == 11) {
			int from = unsigned(params.get(0));
			payload = chars(Arrays.copyOfRange(eeprom, from, from + unsigned(params.get(1))));
		} else if (classId == 5 && methodId == 12) {
			byte[] bytes = params.get(1);
			System.arraycopy(bytes, 2, eeprom, unsigned(params.get(0)), bytes.length - 2);
		} else if (setter != null) {
			byte[] value = (setter[1] != null) ? (byte[]) setter[1] : params.get(0);
			if (classId == 8 && methodId == 3 && (getValue(5, 1, 5)[4] == 1)) {
				value = uchar(1); // a CRS shutter (mechanics family 1) locks when it closes
			}
			event = store(classId, objectId, (Integer) setter[0], value);
			if (classId == 8) {
				payload = bool(true); // shutter open/close succeeded
			}
		} else if (GETTERS.getOrDefault(classId, Map.of()).containsKey(methodId)) {
			payload = getValue(classId, objectId, methodId);
		}
		out.add(frame(type, seq, classId, objectId, methodId, payload));
		if (event != null) {
			out.add(event);
		}
		return out;
	}

	@Override
	public String getStringDescriptor(byte index) throws UsbException {
		switch (index & 0xFF) {
		case 0x03:
			return usbSerialNumber;
		case 0x80:
			return fruSerialHex;
		case 0x81:
			return "SEL:SIMULATED:" + Integer.toHexString(productId) + ":" + systemSerialHex;
		case 0x82:
			return modId;
		default:
			throw new UsbException(EUsbError.INTERNAL, "no string descriptor " + (index & 0xFF));
		}
	}

	/** The module header: total length (LE), segment length, then the firmware id as one segment. */
	private byte[] moduleHeader() {
		byte[] header = new byte[3 + MODHDR_SEGMENT];
		header[0] = (byte) header.length;
		header[1] = (byte) (header.length >> 8);
		header[2] = (byte) MODHDR_SEGMENT;
		byte[] id = modId.getBytes();
		System.arraycopy(id, 0, header, 3, Math.min(id.length, MODHDR_SEGMENT));
		return header;
	}

	private static int answer(byte[] buffer, int length, byte[] data) {
		int n = Math.min(length, data.length);
		System.arraycopy(data, 0, buffer, 0, n);
		return n;
	}

	/** Requests in application and DFU mode; value is wIndex, index is wValue. */
	@Override
	public int classOrVendorRequest(byte[] buffer, int length, EUSBRequestDirection requestDirection, EUSBRequestType requestType,
			EUSBRequestRecipient requestRecipient, byte request, short value, short index) throws UsbException {
		if (requestType == EUSBRequestType.REQUESTTYPE_TYPE_VENDOR && request == 0) {
			return answer(buffer, length, moduleHeader());
		}
		if (requestType == EUSBRequestType.REQUESTTYPE_TYPE_VENDOR && request == 0x12) {
			return answer(buffer, length, new byte[] { 1, 0, 0, 0, 0, 0 }); // system status STANDBY
		}
		if (requestType == EUSBRequestType.REQUESTTYPE_TYPE_CLASS && request == 0) {
			// DETACH: the board leaves and comes back in DFU mode
			new Thread(() -> switchMode(device, dfuDevice), "simulated DFU detach").start();
			return 0;
		}
		synchronized (this) {
			if (requestType == EUSBRequestType.REQUESTTYPE_TYPE_CLASS && request == 1) { // DNLOAD, wValue is the block
				if (index == 0) {
					firmware.reset();
				}
				if (length > 0) {
					firmware.write(buffer, 0, length);
				}
				dfuState = (length == 0) ? DFU_IDLE : DFU_DNLOAD_IDLE;
				return length;
			}
			if (requestType == EUSBRequestType.REQUESTTYPE_TYPE_CLASS && request == 3) { // GETSTATUS, poll timeout 0
				return answer(buffer, length, new byte[] { 0, 0, 0, 0, (byte) dfuState, 0 });
			}
		}
		throw new UsbException(EUsbError.INTERNAL, "request " + request + " not supported");
	}

	private static void switchMode(ISimulatedUsbDevice from, ISimulatedUsbDevice to) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		from.simulateDeviceDetached();
		to.simulateDeviceAttached();
	}

	/** A port cycle restarts the board; in DFU mode it comes back with its firmware running. */
	@Override
	public void cyclePort() {
		if (dfuDevice.getSimulatedUsbCableState() == ESimulatedUsbCableState.ATTACHED) {
			synchronized (this) {
				dfuState = DFU_IDLE;
			}
			switchMode(dfuDevice, device);
		} else {
			switchMode(device, device);
		}
	}

	@Override
	public void setConfiguration(int configuration) {
	}

	@Override
	public void setInterface(int interfaceNumber, int alternateSetting) {
	}

	/** Can download, not manifestation tolerant, detach timeout 100 ms, 256 bytes per block. */
	@Override
	public USBDFUFunctionalDescriptor readUSBDfuFunctionalDescriptor() {
		return new USBDFUFunctionalDescriptor((byte) 9, (byte) 0x21, (byte) 1, 100, 256);
	}
}
