/*
 * Stand-in for a SEL v5 I/O board (a device, not rebuilt): a plain simulation on the project's
 * USB simulation layer (-Dcom.alvozo.jdd.usb=test). It lists the objects it is given and answers
 * the methods that the ports call: a getter with the value last set by the matching setter or by
 * the board side (setValue), or a default; a command with status OK; an unknown method with
 * WRONG_METHOD_ID. It keeps its EEPROM storage bytes, the MLC32 groups created since it was
 * attached, and moves its shutters, sheet transports and coin motors as asked, reporting the
 * positions it passes. Events are what a board reports: changes of inputs, outputs, exceptions,
 * alarm, fan, audio and system states, whether the board side (setValue) or a command made them,
 * key, shutter, transport and motor movements, and the display's frame events after display
 * data; a command's event follows its response. An object's events are off until its port
 * turns them on; the classes whose ports never switch them (audio, display, shutter, system, key
 * access) send theirs from the start. The CCB board (product id 0x4520) takes its relay, LED and
 * status commands as class request 9 and reports its input contacts (closed on the board side with
 * setInputContacts), relays and LEDs on the IN pipe.
 * The object list layout is the one described in SubSel.
 * Its DFU side: the module header vendor request, DETACH followed by a re-attach in DFU mode (a twin
 * device with product id | 0x8000), GETSTATUS with the DFU states, DNLOAD that keeps the blocks it
 * receives and then reports the $MOD$ module string of that firmware, and the standby vendor request.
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
	private static final int CCB_PRODUCT_ID = 0x4520;
	private static final int WRONG_METHOD_ID = 2;
	private static final int WRONG_OBJECT_ID = 3;
	private static final int WRONG_PARAMETER = 4;
	/** Runs what the board does later: a motor stop, a relay switching off. */
	private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "simulated SEL board");
		t.setDaemon(true);
		return t;
	});

	/** Per class: getter method id to default value. */
	private static final Map<Integer, Map<Integer, byte[]>> GETTERS = new HashMap<>();
	/** Per class: setter method id to {getter method id, value (null: the first parameter)}. */
	private static final Map<Integer, Map<Integer, Object[]>> SETTERS = new HashMap<>();
	/** Per class: the commands, answered with status OK and no payload. */
	private static final Map<Integer, Set<Integer>> COMMANDS = Map.of(1, Set.of(1, 2, 3), 4, Set.of(1, 3, 4, 6),
			13, Set.of(5, 6, 0x0A), 19, Set.of(1, 2, 3));
	/** Per class: the getters whose changes the board reports on its own. */
	private static final Map<Integer, Set<Integer>> EVENTS = Map.ofEntries(Map.entry(1, Set.of(8, 9, 0x0A, 0x11)),
			Map.entry(2, Set.of(1)), Map.entry(3, Set.of(1)), Map.entry(6, Set.of(1, 2)), Map.entry(8, Set.of(2)),
			Map.entry(9, Set.of(1)), Map.entry(10, Set.of(1, 5, 6, 7, 8)), Map.entry(11, Set.of(1)),
			Map.entry(15, Set.of(2)), Map.entry(17, Set.of(1)), Map.entry(18, Set.of(1)));
	/** The classes whose ports never switch their events: these are on from the start. */
	private static final Set<Integer> EVENTS_AT_START = Set.of(1, 4, 8, 9, 17);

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
		// display: contrast
		getter(4, 2, uchar(50));
		setter(4, 5, 2, null);
		// shutter: position (4 opened, 2 closed, 1 locked), was unlocked and its reset
		getter(8, 2, uchar(2));
		getter(8, 5, bool(false));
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
		// sheet transport position (1 start, 2 mid, 3 end, 4 free)
		getter(15, 2, uchar(4));
		// key access: key present, key bytes
		getter(17, 1, bool(false));
		getter(17, 2, chars(new byte[0]));
		// coin transport motor status (2 rotating, 3 stopped)
		getter(18, 1, uchar(3));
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
	/** Per object: its events switched on or off by its port; unset, EVENTS_AT_START tells. */
	private final Map<String, Boolean> eventSwitch = new HashMap<>();
	/** The MLC32 groups created since the board was attached. */
	private final Set<Integer> groups = new HashSet<>();
	/** CCB: relays in bits 0-3, LEDs in bits 4-6. */
	private int ccbOutputs;
	/** CCB: the input contacts closed, contact 1 in bit 0 to contact 4 in bit 3. */
	private int ccbInputs;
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

	/** Attaches the board; as after a power cycle, its events are off and its MLC32 groups gone. */
	public void attach() {
		synchronized (this) {
			eventSwitch.clear();
			groups.clear();
		}
		device.simulateDeviceAttached();
	}

	public void detach() {
		device.simulateDeviceDetached();
	}

	/**
	 * Changes a value on the board side, e.g. an input going high (class 2, method 1,
	 * {@link #bool(boolean)}), and sends its event if the board reports it and the object's events
	 * are on.
	 */
	public void setValue(int classId, int objectId, int methodId, byte[] typedValue) {
		byte[] event = change(classId, objectId, methodId, typedValue);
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

	/** Stores the value; returns its event frame if it changed and the board reports it, or null. */
	private synchronized byte[] change(int classId, int objectId, int methodId, byte[] typedValue) {
		byte[] old = getValue(classId, objectId, methodId);
		values.put(key(classId, objectId, methodId), typedValue);
		if (Arrays.equals(old, typedValue) || !EVENTS.getOrDefault(classId, Set.of()).contains(methodId)) {
			return null;
		}
		return event(classId, objectId, methodId, typedValue);
	}

	/** @return the event frame, or null while the object's events are off */
	private synchronized byte[] event(int classId, int objectId, int methodId, byte[] typedValue) {
		if (!eventSwitch.getOrDefault(classId + "/" + objectId, EVENTS_AT_START.contains(classId))) {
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
			// the frame is shown: image transmitted, buffer free
			List<byte[]> frameEvents = new ArrayList<>();
			synchronized (this) {
				displayData = data;
				objects.stream().filter(o -> o[0] == 4).findFirst().ifPresent(display -> {
					frameEvents.add(event(4, display[1], 7, new byte[0]));
					frameEvents.add(event(4, display[1], 8, bool(false)));
				});
			}
			frameEvents.stream().filter(e -> e != null).forEach(device.getSimulatedInEndpoint((byte) 0x81)::put);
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
			f[6] = WRONG_OBJECT_ID;
			out.add(f);
			return out;
		}
		List<byte[]> events = new ArrayList<>();
		int[] status = { 0 };
		payload = act(classId, objectId, methodId, params, out, events, status);
		byte[] f = frame(type, seq, classId, objectId, methodId, payload);
		f[6] = (byte) status[0];
		out.add(f);
		out.addAll(events);
		out.removeIf(e -> e == null);
		return out;
	}

	/**
	 * Carries out a request; returns the response payload, adds the events it causes: those of a
	 * movement that starts with the request go before the response, the others after it.
	 */
	private byte[] act(int classId, int objectId, int methodId, List<byte[]> params, List<byte[]> starting, List<byte[]> events,
			int[] status) {
		Object[] setter = SETTERS.getOrDefault(classId, Map.of()).get(methodId);
		int shutterEnd = (getValue(5, 1, 5)[4] == 1) ? 1 : 2; // a CRS shutter (mechanics family 1) locks
		int transport = getValue(15, objectId, 2)[1];
		if (methodId == 0 && !params.isEmpty()) {
			eventSwitch.put(classId + "/" + objectId, params.get(0)[1] != 0);
		} else if (classId == 5 && methodId == 11) {
			int from = unsigned(params.get(0));
			return chars(Arrays.copyOfRange(eeprom, from, from + unsigned(params.get(1))));
		} else if (classId == 5 && methodId == 12) {
			byte[] bytes = params.get(1);
			System.arraycopy(bytes, 2, eeprom, unsigned(params.get(0)), bytes.length - 2);
		} else if (classId == 8 && (methodId == 1 || methodId == 3 || methodId == 6)) {
			if (methodId == 6) { // the test moves the shutter and brings it back to its end position
				starting.add(change(8, objectId, 2, uchar(3)));
			}
			events.add(change(8, objectId, 2, uchar(methodId == 1 ? 4 : shutterEnd)));
			return bool(true);
		} else if (classId == 15 && (methodId == 1 || methodId == 3 || methodId == 4)) {
			// move in from the start position, move out to it, clear to free
			boolean moves = (methodId == 1) ? transport == 1 : methodId == 4 || transport == 2 || transport == 3;
			if (moves) {
				events.add(change(15, objectId, 2, uchar(methodId == 1 ? 3 : methodId == 3 ? 1 : 4)));
			}
			return bool(moves || methodId == 3);
		} else if (classId == 18 && methodId >= 2 && methodId <= 5) {
			// start runs the motor for the time given; stop, clear and recovery stop it
			events.add(change(18, objectId, 1, uchar(methodId == 2 ? 2 : 3)));
			if (methodId == 2) {
				LATER.schedule(() -> setValue(18, objectId, 1, uchar(3)), unsigned(params.get(0)), TimeUnit.MILLISECONDS);
			}
			return bool(true);
		} else if (classId == 19 && methodId == 1) {
			groups.add(unsigned(params.get(0)));
		} else if (classId == 19 && methodId == 3 && !groups.contains(unsigned(params.get(0)))) {
			status[0] = WRONG_PARAMETER;
		} else if (setter != null) {
			events.add(change(classId, objectId, (Integer) setter[0], (setter[1] != null) ? (byte[]) setter[1] : params.get(0)));
		} else if (GETTERS.getOrDefault(classId, Map.of()).containsKey(methodId)) {
			return getValue(classId, objectId, methodId);
		} else if (!COMMANDS.getOrDefault(classId, Set.of()).contains(methodId)) {
			status[0] = WRONG_METHOD_ID;
		}
		return new byte[0];
	}

	/** The CCB's status report: two zero bytes, the input contacts, the relays and LEDs. */
	private void ccbReport() {
		device.getSimulatedInEndpoint((byte) 0x81).put(new byte[] { 0, 0, (byte) ccbInputs, (byte) ccbOutputs });
	}

	/** CCB: closes the input contacts given (contact 1 in bit 0 to 4 in bit 3), opens the others and reports them. */
	public synchronized void setInputContacts(int closed) {
		ccbInputs = closed;
		ccbReport();
	}

	/** A CCB command: relay 1-4 or LED 10-12, on (0xFF) or off, the on-time in ms (0xFFFF: no end); 0x10 asks for the status. */
	private synchronized void ccbCommand(byte[] cmd) {
		int target = cmd[0] & 0xFF;
		int bit = (target >= 1 && target <= 4) ? 1 << (target - 1) : (target >= 10 && target <= 12) ? 16 << (target - 10) : 0;
		ccbOutputs = (cmd[1] != 0) ? ccbOutputs | bit : ccbOutputs & ~bit;
		int time = ((cmd[2] & 0xFF) << 8) | (cmd[3] & 0xFF);
		if (bit != 0 && cmd[1] != 0 && time != 0xFFFF) {
			LATER.schedule(() -> ccbCommand(new byte[] { cmd[0], 0, (byte) 0xFF, (byte) 0xFF }), time, TimeUnit.MILLISECONDS);
		}
		ccbReport();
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
		if (productId == CCB_PRODUCT_ID && requestType == EUSBRequestType.REQUESTTYPE_TYPE_CLASS && request == 9 && length >= 4) {
			ccbCommand(Arrays.copyOf(buffer, 4));
			return length;
		}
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
				if (length == 0) { // the download is complete: its module string is reported from now on
					String image = firmware.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
					int mod = image.indexOf("$MOD$");
					if (mod >= 0) {
						modId = image.substring(mod).split("[;\\x00]", 2)[0];
					}
				}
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
