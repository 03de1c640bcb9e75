/*
 * Drives each control object that SelWrapper.provideControlObject hands out against two simulated
 * boards: a PS board holding door inputs, outputs, audio, system, alarm and light objects, and a
 * shutter board holding two tray objects. It checks both the values the boards end up holding and
 * the requests they logged. One static setup writes a hw_conf.ini into a temporary root, registers
 * an intercomm listener, attaches both boards and creates the wrapper. Every test therefore shares
 * one wrapper and one pair of boards, and sees whatever state earlier tests left on them. Helpers
 * poll a condition with a timeout, read a stored flag, or search the board's request log by class,
 * object and method.
 */
package com.alvozo.jdd.selv5.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.IJddDevice;
import com.alvozo.jdd.IJddIntercommListenerV2;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.LightControl;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.EAudioMode;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.data.EDoorPosition;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESystemStatus;
import com.alvozo.jdd.selv5.interfaces.IAudioStatus;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISystemStatus;
import com.alvozo.stubs.SimulatedSelBoard;

/**
 * The control objects of provideControlObject, on a simulated SEL_PS board and a SEL_SHUTTER
 * board (ATS trays).
 */
class ControlsTest {

	private static final int PS = ESelType.SEL_PS.getProductId();
	private static SimulatedSelBoard board;
	private static SimulatedSelBoard ats;
	private static SelWrapper sel;
	/**
	 * Each named intercomm message seen since setup, stored as a {messageId, message} pair. A
	 * copy-on-write list lets tests stream over it while the listener keeps appending.
	 */
	private static final List<Object[]> intercomm = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void openSystem() throws Exception {
		// Selects the simulated USB layer before any device is opened; LibUsbLayerTest clears this
		// same property to get the libusb layer instead.
		System.setProperty("com.alvozo.jdd.usb", "test");
		Path root = Files.createTempDirectory("jdd");
		// Inputs and outputs are numbered by position, and the tests rely on that order. DIGITALIN
		// n is board object 2/(127+n), so DOOR_SAFE is 2/128 and DOOR_FRONTTOP is 2/132.
		// DIGITALOUT n is object 3/(0x7F+n), so MEI_AZM is 3/0x80, LIGHT_DESK is 3/0x84 and
		// HEADLOCK1 is 3/0x85.
		Files.writeString(root.resolve("hw_conf.ini"), String.join("\n", "[PS]", "PROD_ID=4530",
				"DIGITALIN1=DOOR_SAFE", "DIGITALIN2=DOOR_SAFE_BOLTWORK", "DIGITALIN3=HEADLOCK_REQ1", "DIGITALIN4=HEADUNLOCK_REQ_LB",
				"DIGITALIN5=DOOR_FRONTTOP", "DIGITALOUT1=MEI_AZM", "DIGITALOUT2=MEI_CCIN", "DIGITALOUT3=MEI_SHUTTER_A",
				"DIGITALOUT4=MEI_SHUTTER_B", "DIGITALOUT5=LIGHT_DESK", "DIGITALOUT6=HEADLOCK1", "BOOK=1,2", "SPEAKER=YES", ""));
		// Points the factory at the temporary root, so the hw_conf.ini written above is the one
		// the wrapper reads.
		JddFactory.setJddRootDir(root.toString());
		// Only the overload with a string id records anything; the enum-typed overload stays
		// empty. The door-status and head-unlock tests look up messages by comparing an enum's
		// name() with these string ids.
		JddFactory.getJddIntercommunicator().addListener(new IJddIntercommListenerV2() {
			@Override
			public void intercommMessageReceived(IJddDevice sender, String messageId, Object message) {
				intercomm.add(new Object[] { messageId, message });
			}

			@Override
			public void intercommMessageReceived(IJddDevice sender, EIntercommMessage messageType, Object message) {
			}
		});

		board = new SimulatedSelBoard(PS, "CTL");
		board.addObject(5, 1).addObject(8, 1).addObject(2, 22).addObject(3, 71).addObject(1, 1).addObject(9, 1)
				.addObject(10, 1).addObject(2, 27).addObject(0x13, 1).addObject(2, 1);
		// Adds the five digital inputs and their matching outputs in pairs. For example, i=1 adds
		// 2/128 and 3/0x80, and i=5 adds 2/132 and 3/0x84.
		for (int i = 1; i <= 5; i++) {
			board.addObject(2, 127 + i).addObject(3, 0x7f + i);
		}
		// The sixth output, HEADLOCK1, has no matching input, so it is added outside the loop.
		board.addObject(3, 0x85);
		board.setValue(5, 1, 5, SimulatedSelBoard.ulong(0x01000000)); // mechanics: CRS shutter
		board.setValue(2, 1, 1, SimulatedSelBoard.bool(true)); // ON/OFF: on
		board.setValue(2, 128, 1, SimulatedSelBoard.bool(true)); // safe door
		board.setValue(2, 132, 1, SimulatedSelBoard.bool(true)); // DOOR_FRONTTOP
		board.attach();
		// The shutter board's two class-8 objects are the trays: the tray test shows 8/2 as the
		// input tray and 8/1 as the output tray.
		ats = new SimulatedSelBoard(ESelType.SEL_SHUTTER.getProductId(), "ATS");
		ats.addObject(5, 1).addObject(8, 1).addObject(8, 2);
		ats.setValue(5, 1, 5, SimulatedSelBoard.ulong(0x05000000)); // mechanics: ATS
		ats.attach();

		// The wrapper is created but not opened here. Tests that need the opened system call
		// sel.open() themselves, while control objects are initialised through init(true).
		sel = (SelWrapper) JddFactory.createDeviceInstance(new JddDeviceDescriptor(ESystemType.SELV5_ATS, 0), "test");
		// Limits the board types the wrapper looks for to the two simulated here.
		sel.setSelTypeList(List.of(ESelType.SEL_PS, ESelType.SEL_SHUTTER));
	}

	/**
	 * Shuts the wrapper down before the boards are detached.
	 */
	@AfterAll
	static void close() {
		sel.shutdown();
		board.detach();
		ats.detach();
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 seconds, then asserts once more. A condition that
	 * never holds therefore fails the test, and a supplier with side effects runs one extra time
	 * after the loop ends.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Reads byte 1 of the value stored for that method; byte 0 plays no part in the result.
	 */
	private static boolean high(SimulatedSelBoard b, int classId, int objectId, int methodId) {
		return b.getValue(classId, objectId, methodId)[1] != 0;
	}

	/**
	 * Searches every request the board has logged since setup, not only those since a mark, so a
	 * match left by an earlier test also counts. The object byte is masked because Java bytes are
	 * signed: object 0x80 is stored as -128 and only equals 128 after & 0xFF.
	 */
	private static boolean sent(int classId, int objectId, int methodId) {
		return board.getRequests().stream().anyMatch(r -> r[2] == classId && (r[3] & 0xFF) == objectId && r[4] == methodId);
	}

	@Test
	void crsShutterOpensAndClosesWithEvents() throws Exception {
		// Opening must raise an OPENED event within 5 s and drive illumination object 3/71 high;
		// close(false) must bring LOCKED.
		CrsShutter crs = (CrsShutter) sel.provideControlObject(EObjectName.CRS_SHUTTER);
		assertTrue(crs.init(true));
		BlockingQueue<ShutterEvent> events = new LinkedBlockingQueue<>();
		crs.addShutterListener(events::add);
		assertTrue(crs.open());
		assertEquals(EShutterPosition.OPENED, events.poll(5, TimeUnit.SECONDS).getShutterPosition());
		assertEquals(EShutterPosition.OPENED, crs.getPosition());
		assertTrue(high(board, 3, 71, 1)); // illumination follows the open shutter
		assertTrue(crs.close(false));
		assertEquals(EShutterPosition.LOCKED, events.poll(5, TimeUnit.SECONDS).getShutterPosition());
		assertEquals(EShutterPosition.LOCKED, crs.getPosition());
		// the test moves the shutter and brings it back
		int before = board.getRequests().size();
		assertTrue(crs.shutterTest());
		// Only requests logged after the mark are searched, so the class 8, method 6 request must
		// come from shutterTest itself.
		assertTrue(board.getRequests().subList(before, board.getRequests().size()).stream().anyMatch(r -> r[2] == 8 && r[4] == 6));
		assertEquals(EShutterPosition.LOCKED, crs.getPosition());
	}

	@Test
	void atsShutterMovesInputAndOutputTrays() throws Exception {
		// Opening writes 4 to method 2 of the tray's object, and closing the input tray writes 2.
		// The output position is reported some time later, so it is polled instead of read once.
		AtsShutter trays = (AtsShutter) sel.provideControlObject(EObjectName.ATS_SHUTTER);
		assertTrue(trays.init(true));
		assertTrue(trays.openInputTray());
		assertEquals(4, ats.getValue(8, 2, 2)[1]);
		assertTrue(trays.openOutputTray());
		assertEquals(4, ats.getValue(8, 1, 2)[1]);
		waitFor(() -> trays.getOutputPosition() == EShutterPosition.OPENED);
		assertTrue(trays.closeInputTray());
		assertEquals(2, ats.getValue(8, 2, 2)[1]);
	}

	@Test
	void safeDoorAndBoltWorkChangesAreSeen() throws Exception {
		// The first listener is added before init; the second is added after init and must at once
		// receive one event per sensor, carrying that sensor's current state.
		SafeDoorControl door = (SafeDoorControl) sel.provideControlObject(EObjectName.ATS_SAFEDOOR_SWITCH);
		BlockingQueue<InputEvent> events = new LinkedBlockingQueue<>();
		door.addSafeDoorListener(events::add);
		assertTrue(door.init(true));
		assertTrue(door.isDoorOpen());
		assertFalse(door.isBoltworkOpen());
		// a listener added now is told each door's own state
		BlockingQueue<InputEvent> start = new LinkedBlockingQueue<>();
		door.addSafeDoorListener(start::add);
		assertTrue(start.stream().anyMatch(e -> e.getInputName().equals("SafeDoorSensor") && e.getLastKnownValue()));
		assertTrue(start.stream().anyMatch(e -> e.getInputName().equals("SafeDoorBoltWorkSensor") && !e.getLastKnownValue()));
		assertTrue(start.stream().anyMatch(e -> e.getInputName().equals("ServiceDoorSensor") && !e.getLastKnownValue()));
		// Raising 2/129 (DOOR_SAFE_BOLTWORK) and then lowering 2/128 (DOOR_SAFE) must be noticed
		// by polling, since the change reaches the control object only later.
		board.setValue(2, 129, 1, SimulatedSelBoard.bool(true));
		waitFor(door::isBoltworkOpen);
		board.setValue(2, 128, 1, SimulatedSelBoard.bool(false));
		waitFor(() -> !door.isDoorOpen());
		waitFor(() -> events.stream().anyMatch(e -> e.getInputName().equals("SafeDoorBoltWorkSensor") && e.getLastKnownValue()));
		// events carry the sensor names, not the port names
		assertTrue(events.stream().noneMatch(e -> e.getInputName().startsWith("DOOR_")), events.toString());
	}

	@Test
	void meiOutputsAreSetReadAndToggled() throws Exception {
		// The four MEI names are listed in DIGITALOUT order, so entry i is checked on output
		// object 3/(0x80+i).
		EObjectName[] meis = { EObjectName.MEI_CRS_SHUTTER, EObjectName.MEI_CCDM_SHUTTER,
				EObjectName.MEI_TERMINAL_SHUTTER_A, EObjectName.MEI_TERMINAL_SHUTTER_B };
		for (int i = 0; i < meis.length; i++) {
			DigiOutControl mei = (DigiOutControl) sel.provideControlObject(meis[i]);
			assertTrue(mei.init(true), meis[i].name());
			mei.setHigh();
			assertTrue(high(board, 3, 0x80 + i, 1));
			assertTrue(mei.isHigh());
			mei.setLow();
			assertFalse(mei.isHigh());
			// toggle is checked only by method 5 of the same object reading nonzero afterwards.
			mei.toggle(100, 100, 3);
			assertTrue(high(board, 3, 0x80 + i, 5));
		}
	}

	@Test
	void multiLightModeIsSwitchedAndReadBack() throws Exception {
		// BOOK is the only multi light the ini configures, through BOOK=1,2, and switching it must
		// send method 3 to object 0x13/1.
		Mlc32Control mlc = (Mlc32Control) sel.provideControlObject(EObjectName.MLC32);
		assertTrue(mlc.init(true));
		assertEquals(Collections.singleton(EMultiLightName.BOOK), mlc.getMultiLights().keySet());
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.SYNCHRON_FAST);
		assertEquals(EMultiLightMode.SYNCHRON_FAST, mlc.getMode(EMultiLightName.BOOK));
		assertTrue(sent(0x13, 1, 3));
	}

	@Test
	void audioVolumeIsSetAndBeepReachesThePort() throws Exception {
		AudioControl audio = (AudioControl) sel.provideControlObject(EObjectName.AUDIO);
		assertTrue(audio.init(true));
		assertTrue(audio.setVolumeSpeaker(70));
		assertEquals(70, audio.getVolumeSpeaker());
		// The volume must land on the board as an unsigned char in method 0x13 of object 1/1.
		assertArrayEquals(SimulatedSelBoard.uchar(70), board.getValue(1, 1, 0x13));
		assertTrue(audio.setAudioMode(EAudioMode.MANUAL_MODE));
		assertEquals(EAudioMode.MANUAL_MODE, audio.getAudioMode());
		// the board reports what enable and disable did
		List<IPortStatus> events = new CopyOnWriteArrayList<>();
		// Enable and disable are confirmed through status events from the audio port, not from the
		// return values alone.
		sel.getPorts(ESelPortClass.AUDIO).get(0).addEventListener(events::add);
		assertTrue(audio.enableAudio(false));
		waitFor(() -> events.stream().anyMatch(e -> !((IAudioStatus) e).isAudioEnabled()));
		events.clear();
		assertTrue(audio.enableAudio(true));
		waitFor(() -> events.stream().anyMatch(e -> ((IAudioStatus) e).isAudioEnabled()));
		// back to RUNNING after the board was away: each command still reaches the port once
		board.detach();
		waitFor(() -> sel.getDeviceStatus() != EDeviceStatus.RUNNING);
		board.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		waitFor(audio::isReady);
		int before = board.getRequests().size();
		assertTrue(audio.beep(800, 900, 100, 50, 2));
		assertEquals(1, board.getRequests().subList(before, board.getRequests().size()).stream()
				.filter(r -> r[2] == 1 && (r[4] == 1 || r[4] == 2)).count());
	}

	@Test
	void alarmBoxChangeReachesTheListener() throws Exception {
		// The listener is added after init; poll returns null when no event arrives within 5 s, so
		// the null check is where a missing event fails.
		Alarm alarm = (Alarm) sel.provideControlObject(EObjectName.ALARM);
		assertTrue(alarm.init(true));
		BlockingQueue<AlarmEvent> events = new LinkedBlockingQueue<>();
		alarm.addAlarmListener(events::add);
		alarm.setAlarm();
		AlarmEvent event = events.poll(5, TimeUnit.SECONDS);
		assertTrue(event != null);
		assertTrue(alarm.isAlarm());
	}

	@Test
	void systemControlRebootsCancelsAndReportsStatus() throws Exception {
		// rebootSystem must switch the reported status to BOOTING at once, and the board must also
		// report BOOTING through a listener event.
		SystemControl system = (SystemControl) sel.provideControlObject(EObjectName.SYSTEM);
		assertTrue(system.init(true));
		assertEquals(ESystemStatus.RUNNING, system.getSystemStatus());
		// a listener hears the status changes that the board reports
		List<IPortStatus> events = new CopyOnWriteArrayList<>();
		system.addEventListener(events::add);
		assertTrue(system.rebootSystem(5, 2));
		assertEquals(ESystemStatus.BOOTING, system.getSystemStatus());
		waitFor(() -> events.stream().anyMatch(e -> ((ISystemStatus) e).getSystemStatus() == ESystemStatus.BOOTING));
		events.clear();
		assertTrue(system.cancelReboot());
		// the cancel goes to the board as a cancel
		byte[] cancel = board.getRequests().get(board.getRequests().size() - 1);
		assertArrayEquals(new byte[] { 9, 1, 4 }, new byte[] { cancel[2], cancel[3], cancel[4] });
		assertEquals(ESystemStatus.RUNNING, system.getSystemStatus());
		waitFor(() -> events.stream().anyMatch(e -> ((ISystemStatus) e).getSystemStatus() == ESystemStatus.RUNNING));
	}

	@Test
	void lightControlMessagesSwitchThePortsThroughTheMapper() throws Exception {
		// The switch message is resent on each poll until LIGHT_DESK (3/0x84) reads high, so a
		// message that arrives before the wrapper acts on it doesn't fail the test.
		sel.open();
		IJddDevice sender = sel;
		waitFor(() -> {
			LightControl.switchOutput(sender, "LIGHT_DESK", LightControl.CONSTANT_ON);
			return high(board, 3, 0x84, 1);
		});
		// AZM resolves to MEI_AZM, DIGITALOUT1, which is output object 3/0x80.
		LightControl.switchMEI(sender, "AZM", LightControl.CONSTANT_ON);
		assertTrue(high(board, 3, 0x80, 1));
		LightControl.switchMlc32(sender, "BOOK", LightControl.INWARDS_SLOW);
		assertTrue(sent(0x13, 1, 3));
		// a head-unlock request input (HEADUNLOCK_REQ_LB) keeps the head from being locked
		JddFactory.getJddIntercommunicator().publishMessage(sender, EIntercommMessage.LOCK_HEAD, null);
		// Output object 0x85 is HEADLOCK1, the output a head lock would drive.
		assertFalse(high(board, 3, 0x85, 1));
	}

	@Test
	void doorInputIsPublishedAsDoorStatus() throws Exception {
		// Uses the first DOOR_STATUS message recorded, whose payload is a map keyed by port name.
		sel.open();
		waitFor(() -> intercomm.stream().anyMatch(m -> EIntercommMessage.DOOR_STATUS.name().equals(m[0])));
		Map<?, ?> doors = (Map<?, ?>) intercomm.stream().filter(m -> EIntercommMessage.DOOR_STATUS.name().equals(m[0]))
				.findFirst().get()[1];
		// DOOR_FRONTTOP reads high: open
		assertEquals(EDoorPosition.OPEN, doors.get("DOOR_FRONTTOP"));
	}

	@Test
	void headUnlockRequestIsPublished() throws Exception {
		sel.open();
		// Each poll writes 2/130 (HEADLOCK_REQ1) low and then high, so a fresh low-to-high change
		// is produced every round until an UNLOCK_HEAD_REQUEST message is recorded.
		waitFor(() -> {
			board.setValue(2, 130, 1, SimulatedSelBoard.bool(false));
			board.setValue(2, 130, 1, SimulatedSelBoard.bool(true));
			return intercomm.stream().anyMatch(m -> EIntercommMessage.UNLOCK_HEAD_REQUEST.name().equals(m[0]));
		});
	}

	@Test
	void onOffGoingLowAsksTheSystemPortToShutDown() throws Exception {
		sel.open();
		// Lowers the ON/OFF input 2/1 and waits until byte 1 of method 1 on system object 9/1
		// holds 2.
		board.setValue(2, 1, 1, SimulatedSelBoard.bool(false));
		waitFor(() -> board.getValue(9, 1, 1)[1] == 2);
	}
}
