/*
 * Runs SelWrapper against simulated SEL boards on the USB simulation layer. Each test builds a
 * SimulatedSelBoard with the objects it needs, attaches it, and creates a wrapper through
 * SelBoardFixture. It then opens the wrapper, drives the ports, and checks the board's stored
 * values or the requests the board received; it ends with shutdown and then detach. A single JDD
 * root, with hw_conf.ini and selConfiguration.properties, is set once for the whole class.
 * JddFactory keeps one instance per system type and device number, so every test uses a pair of
 * its own to get a fresh wrapper.
 */
package com.alvozo.jdd.selv5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.EMotorStatus;
import com.alvozo.jdd.selv5.data.ETransportPosition;
import com.alvozo.jdd.selv5.interfaces.IAlarmBoxStatus;
import com.alvozo.jdd.selv5.interfaces.ICoinTransport;
import com.alvozo.jdd.selv5.interfaces.IConnectionBox;
import com.alvozo.jdd.selv5.interfaces.IDigitalIOStatus;
import com.alvozo.jdd.selv5.interfaces.IDisplay;
import com.alvozo.jdd.selv5.interfaces.IExceptionPort;
import com.alvozo.jdd.selv5.interfaces.IKeyAccess;
import com.alvozo.jdd.selv5.interfaces.IKeyAccessStatus;
import com.alvozo.jdd.selv5.interfaces.ISheetTransport;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IMlc32;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.ISelStatus;
import com.alvozo.jdd.util.inifile.InvalidIniSyntaxException;
import com.alvozo.stubs.SimulatedSelBoard;

class SelWrapperTest {

	private static Path root;

	@BeforeAll
	static void root() throws Exception {
		root = SelBoardFixture.root();
		// The CTM section names a BOOK light group. The multi-light test expects BOOK to be the
		// controller's only group and CDM to be rejected as unconfigured.
		Files.writeString(root.resolve("hw_conf.ini"), "[CTM]\nPROD_ID=4532\nBOOK=1,2\n");
		// Keys combine the system type and the device number. Only device 0 of ATM and of POS is
		// restricted, and only the last test opens those two systems.
		Files.writeString(root.resolve("selConfiguration.properties"),
				"SELV5_ATM_0.devices=SEL_PS\nSELV5_POS_0.systemNumber=77\n");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 250 times 20 ms, about 5 s. The final assertTrue turns a condition that
		// was never met into a failure.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void openReachesRunningListsPortsAndSwitchesOutputs() throws Exception {
		SimulatedSelBoard board = SelBoardFixture.ctmBoard("SIM1");
		board.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CRS, ESelType.SEL_CTM);
		BlockingQueue<ISelStatus> states = new LinkedBlockingQueue<>();
		sel.addDeviceChangedListener(states::add);
		sel.open();

		assertEquals(EDeviceStatus.RUNNING, sel.getDeviceStatus());
		// The untimed poll returns null if the queue is empty, which would fail here. So the
		// UNKNOWN event must already be delivered by the time open returns, and RUNNING follows
		// within 5 s.
		assertEquals(EDeviceStatus.UNKNOWN, states.poll().getCommonStatus());
		assertEquals(EDeviceStatus.RUNNING, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		// ctmBoard adds exactly two objects, so open must create one port per object.
		assertEquals(2, sel.getPorts().size());
		ISelPort out = sel.getPorts(ESelPortClass.DIGITAL_OUTPUT).get(0);
		assertEquals("PWROUT1", out.getLogicalPortName());
		ISelPort in = sel.getPorts("ON_OFF_STATUS").get(0);
		assertEquals(ESelPortType.SYSTEM_CONTROL, in.getPortType());

		IDigitalOutput output = (IDigitalOutput) out;
		output.setHigh();
		// Writing the output must change the simulated board's stored value for object 3/0x3D, not
		// only a cached state.
		assertArrayEquals(SimulatedSelBoard.bool(true), board.getValue(3, 0x3D, 1));
		assertTrue(output.isHigh());

		BlockingQueue<IPortStatus> events = new LinkedBlockingQueue<>();
		((IDigitalInput) in).addEventListener(events::add);
		// Registering the listener delivers the input's current state, low, before any change on
		// the board.
		assertFalse(((IDigitalIOStatus) events.poll(5, TimeUnit.SECONDS)).isHigh());
		board.setValue(2, 0x01, 1, SimulatedSelBoard.bool(true));
		assertTrue(((IDigitalIOStatus) events.poll(5, TimeUnit.SECONDS)).isHigh());
		// The input's current state must follow the event.
		assertTrue(((IDigitalInput) in).isHigh());

		// the board goes away and comes back
		board.detach();
		// While the board is away, port calls must throw rather than silently succeed. After
		// reattach the same port object must work again.
		assertEquals(EDeviceStatus.DISCONNECT, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		assertThrows(JddIoException.class, output::setLow);
		board.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		output.setLow();
		assertArrayEquals(SimulatedSelBoard.bool(false), board.getValue(3, 0x3D, 1));

		sel.shutdown();
		// After shutdown the port must refuse calls even though the board is still attached.
		assertThrows(JddIoException.class, output::setHigh);
		board.detach();
	}

	@Test
	void unpluggedBoardIsReportedUntilAttached() throws Exception {
		SimulatedSelBoard ctm = SelBoardFixture.ctmBoard("SIM2");
		ctm.attach();
		// A CCDM system expects CTM and PS boards, but only the CTM is plugged in. The missing PS
		// is listed, and the common status stays UNKNOWN instead of RUNNING.
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CCDM, ESelType.SEL_CTM, ESelType.SEL_PS);
		sel.open();
		assertEquals(List.of(ESelType.SEL_PS), sel.getNotAvailableHardware());
		assertEquals(EDeviceStatus.UNKNOWN, sel.getDeviceStatus());

		SimulatedSelBoard ps = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIM3");
		ps.addObject(3, 0x3E);
		ps.attach();
		// Attaching the PS later must be detected without reopening, and its 3/0x3E object must
		// add the PWROUT2 port.
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		assertTrue(sel.getNotAvailableHardware().isEmpty());
		assertEquals(1, sel.getPorts("PWROUT2").size());
		sel.shutdown();
		ctm.detach();
		ps.detach();
	}

	@Test
	void twoBoardsOfOneProductIdEachGetTheirPorts() throws Exception {
		SimulatedSelBoard first = new SimulatedSelBoard(ESelType.CEL_CTM.getProductId(), "CEL1");
		SimulatedSelBoard second = new SimulatedSelBoard(ESelType.CEL_CTM.getProductId(), "CEL2");
		first.addObject(3, 0x3D).attach();
		// Both boards share one product id and differ only by serial, each with one output. Two
		// output ports prove that neither board's ports overwrite the other's.
		second.addObject(3, 0x3E).attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_ATS, ESelType.CEL_CTM);
		BlockingQueue<ISelStatus> states = new LinkedBlockingQueue<>();
		sel.addDeviceChangedListener(states::add);
		sel.open();
		assertEquals(EDeviceStatus.RUNNING, sel.getDeviceStatus());
		assertEquals(2, sel.getDigitalOutputPorts().size());
		// each board keeps its own status: the system runs only when both are there
		first.detach();
		waitFor(() -> sel.getDeviceStatus() != EDeviceStatus.RUNNING);
		// Clearing the queue drops the events from the first detach, so the next poll sees only
		// the reaction to the second.
		states.clear();
		second.detach();
		assertEquals(EDeviceStatus.DISCONNECT, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		second.attach();
		// Reattaching one board while the other is still missing must keep the common status at
		// DISCONNECT.
		assertEquals(EDeviceStatus.DISCONNECT, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		first.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		sel.shutdown();
		first.detach();
		second.detach();
	}

	@Test
	void fanMultiLightAndExceptionsReachTheBoard() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM4");
		board.addObject(6, 1).addObject(0x13, 1).addObject(11, 7).addObject(11, 8);
		// This exception is already set when open runs, so open must pick it up without any event.
		board.setValue(11, 8, 1, SimulatedSelBoard.bool(true)); // an exception before open
		board.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_TERM, ESelType.SEL_CTM);
		sel.open();

		sel.getFanPorts().get(0).turnOn();
		assertArrayEquals(SimulatedSelBoard.bool(true), board.getValue(6, 1, 1));

		IMlc32 mlc = (IMlc32) sel.getPorts(ESelPortType.MULTILIGHT_CONTROLLER).get(0);
		// Only BOOK is configured in hw_conf.ini, so the controller must expose exactly that
		// group.
		assertEquals(List.of(EMultiLightName.BOOK), List.copyOf(mlc.getMultiLights().keySet()));
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.CONSTANT_ON);
		assertEquals(EMultiLightMode.CONSTANT_ON, mlc.getMode(EMultiLightName.BOOK));
		byte[] start = board.getRequests().get(board.getRequests().size() - 1);
		// The last request must address the 0x13 object added to the board.
		assertEquals(0x13, start[2]);
		assertEquals(3, start[4]);
		// the ports were preset at medium speed, so the first fast mode sends their timings again
		int sent = board.getRequests().size();
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.INWARDS_FAST);
		assertTrue(board.getRequests().subList(sent, board.getRequests().size()).stream().anyMatch(r -> r[2] == 0x13 && r[4] == 2));
		assertThrows(com.alvozo.jdd.exceptions.JddConfigurationException.class,
				() -> mlc.switchMultiLight(EMultiLightName.CDM, EMultiLightMode.CONSTANT_ON));
		// a re-plugged board gets its light groups again
		board.detach();
		waitFor(() -> sel.getDeviceStatus() != EDeviceStatus.RUNNING);
		board.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		// Works only if reattach sent the light groups again; the assertion below checks that the
		// mode was taken.
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.CONSTANT_OFF);
		assertEquals(EMultiLightMode.CONSTANT_OFF, mlc.getMode(EMultiLightName.BOOK));

		assertEquals(1, sel.getHWExceptions().size());
		String beforeOpen = sel.getHWExceptions().get(0).getPhysicalPortName();
		board.setValue(11, 7, 1, SimulatedSelBoard.bool(true));
		// Raising the second exception on the board must reach the list through an event, with no
		// explicit refresh.
		waitFor(() -> sel.getHWExceptions().size() == 2);
		assertTrue(sel.getHWExceptions().stream().allMatch(e -> e.isExceptionSet()));
		// a reset exception leaves the list; the one from before open stays
		IExceptionPort raised = (IExceptionPort) sel.getPorts(ESelPortClass.EXCEPTION).stream()
				.filter(p -> !p.getPhysicalPortName().equals(beforeOpen)).findFirst().get();
		// Resetting must remove only the raised exception; the one set before open stays in the
		// list.
		raised.resetExceptionCondition();
		waitFor(() -> sel.getHWExceptions().size() == 1);
		assertEquals(beforeOpen, sel.getHWExceptions().get(0).getPhysicalPortName());
		assertFalse(raised.isExceptionSet());
		sel.shutdown();
		board.detach();
	}

	/** Attaches the board and opens a SEL_CTM system, of a device number of its own, on it. */
	private static SelWrapper openOn(SimulatedSelBoard board, int deviceNumber) throws Exception {
		board.attach();
		// Each caller passes its own device number, so JddFactory creates a new wrapper instead of
		// returning one from an earlier test.
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CRS, deviceNumber, ESelType.SEL_CTM);
		sel.open();
		return sel;
	}

	@Test
	void keyAccessReadsTheKeyAndReportsItsRemoval() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM9").addObject(0x11, 1);
		// The key bytes sit in value 2 of object 0x11/1, and the key-present flag in value 1 is
		// still false.
		board.setValue(0x11, 1, 2, SimulatedSelBoard.chars(new byte[] { 4, 5, 6 }));
		SelWrapper sel = openOn(board, 1);
		IKeyAccess key = (IKeyAccess) sel.getPorts(ESelPortClass.KEY_ACCESS).get(0);
		assertFalse(key.isKey());
		board.setValue(0x11, 1, 1, SimulatedSelBoard.bool(true));
		// The flag is set directly on the board, so refreshStatus is what makes isKey read the new
		// value.
		key.refreshStatus();
		assertTrue(key.isKey());
		assertArrayEquals(new byte[] { 4, 5, 6 }, key.getKey());
		List<IPortStatus> events = new CopyOnWriteArrayList<>();
		key.addEventListener(events::add);
		board.setValue(0x11, 1, 1, SimulatedSelBoard.bool(false));
		// Clearing the flag on the board must produce a status event saying the key is gone.
		waitFor(() -> events.stream().anyMatch(e -> !((IKeyAccessStatus) e).isKey()));
		sel.shutdown();
		board.detach();
	}

	@Test
	void sheetTransportMovesInAndOutWithItsIllumination() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM10");
		SelWrapper sel = openOn(board.addObject(0x0F, 1).addObject(3, 71), 2);
		ISheetTransport sheet = (ISheetTransport) sel.getPorts(ESelPortClass.TRANSPORT).get(0);
		assertEquals(ETransportPosition.FREE, sheet.getTransportPosition());
		// With no sheet at the start position, moveIn must give up within its 300 limit and return
		// false.
		assertFalse(sheet.moveIn(300));
		// Value 2 of object 0x0F/1 now reports a sheet at the start position, so the next moveIn
		// can succeed.
		board.setValue(0x0F, 1, 2, SimulatedSelBoard.uchar(1)); // a sheet at the start position
		assertTrue(sheet.moveIn(2000));
		assertArrayEquals(SimulatedSelBoard.bool(true), board.getValue(3, 71, 1)); // SHUTTER_ILLUMINATION_1
		// Moving out must end at PRESENT_POSITION and switch the illumination back off.
		assertTrue(sheet.moveOut());
		assertEquals(ETransportPosition.PRESENT_POSITION, sheet.getTransportPosition());
		assertArrayEquals(SimulatedSelBoard.bool(false), board.getValue(3, 71, 1));
		sel.shutdown();
		board.detach();
	}

	@Test
	void coinTransportRunsItsMotorForTheTimeGiven() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM11");
		SelWrapper sel = openOn(board.addObject(0x12, 1), 3);
		ICoinTransport coin = (ICoinTransport) sel.getPorts(ESelPortClass.COIN_TRANSPORT).get(0);
		assertEquals(EMotorStatus.STOPPED, coin.getMotorStatus());
		assertTrue(coin.start(40000));
		byte[] start = board.getRequests().get(board.getRequests().size() - 1);
		// Bytes 6 to 10 of the start request must carry the run time 40000 in the board's ulong
		// encoding.
		assertArrayEquals(SimulatedSelBoard.ulong(40000), java.util.Arrays.copyOfRange(start, 6, 11));
		assertEquals(EMotorStatus.ROTATING, coin.getMotorStatus());
		// A second start must be accepted while the motor still rotates from the first.
		assertTrue(coin.start(100));
		// The test then waits until the board's stored motor value changes, which shows that the
		// motor run was carried out on the board.
		waitFor(() -> board.getValue(0x12, 1, 1)[1] == 3);
		sel.shutdown();
		board.detach();
	}

	@Test
	void displayIsResetAtOpenAndTakesBitmapsInARow() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM12");
		SelWrapper sel = openOn(board.addObject(4, 1), 4);
		// Open must already have sent a request to the display object, object type 4 with byte 4
		// equal to 6.
		assertTrue(board.getRequests().stream().anyMatch(r -> r[2] == 4 && r[4] == 6));
		IDisplay display = (IDisplay) sel.getPorts(ESelPortClass.DISPLAY).get(0);
		display.setContrast(80);
		// The contrast must land in value 2 of the display object in the uchar encoding.
		assertArrayEquals(SimulatedSelBoard.uchar(80), board.getValue(4, 1, 2));
		long begin = System.currentTimeMillis();
		display.loadBitmap();
		display.loadBitmap();
		// Two bitmap loads in a row must both finish within 2 s together.
		assertTrue(System.currentTimeMillis() - begin < 2000);
		assertEquals(1031, board.getDisplayData().length);
		assertEquals(1, board.getDisplayData()[3]); // the second image
		sel.shutdown();
		board.detach();
	}

	@Test
	void connectionBoxSwitchesRelaysAndLedsAndReportsThem() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CCB.getProductId(), "CCB1");
		board.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CRS, 5, ESelType.SEL_CCB);
		sel.open();
		IConnectionBox box = (IConnectionBox) sel.getPorts(ESelPortClass.CONNECTION_BOX).get(0);
		BlockingQueue<IPortStatus> events = new LinkedBlockingQueue<>();
		box.addEventListener(events::add);
		// Switches relay 2 on with a time of 1500. The first event must report RELAY2 high, and a
		// second event later reports it low once the time is over.
		box.relayOn(2, 1500);
		IPortStatus relay = events.poll(5, TimeUnit.SECONDS);
		assertEquals("RELAY2", relay.getLogicalPortName());
		assertTrue(((IDigitalIOStatus) relay).isHigh());
		assertTrue(box.isRelayOn(2));
		box.ledOn(11);
		waitFor(() -> {
			// isLEDOn throws a checked JddIoException, which a BooleanSupplier cannot throw. A
			// failed read therefore counts as not yet on, and polling continues.
			try {
				return box.isLEDOn(11);
			} catch (JddIoException e) {
				return false;
			}
		});
		// the relay switches off after its time
		assertFalse(((IDigitalIOStatus) events.poll(5, TimeUnit.SECONDS)).isHigh());
		assertFalse(box.isRelayOn(2));
		// a contact closed on the board's side
		board.setInputContacts(0b0100);
		IPortStatus input = events.poll(5, TimeUnit.SECONDS);
		assertEquals("INPUT3", input.getLogicalPortName());
		assertTrue(((IDigitalIOStatus) input).isHigh());
		assertTrue(box.isInputOn(3));
		assertFalse(box.isInputOn(1));
		sel.shutdown();
		board.detach();
	}

	@Test
	void responsesAreMatchedBySequenceNumber() throws Exception {
		// before each answer the board sends a stale response "low" of another request
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM7") {
			@Override
			public void handleOutgoingData(byte endpointAddress, byte[] buffer, int offset, int length) {
				// Adding 100 to the request's byte 1 gives a sequence number that differs from the
				// pending one, even after byte overflow.
				byte stale = (byte) (buffer[offset + 1] + 100);
				// The stale response is queued on IN endpoint 0x81 ahead of the real answer. If
				// the wrapper paired responses by arrival order instead of by sequence number,
				// isHigh would read the stale data.
				getDevice().getSimulatedInEndpoint((byte) 0x81).put(new byte[] { 2, stale, 3, 0x3D, 1, 4, 0, 7, 0 });
				super.handleOutgoingData(endpointAddress, buffer, offset, length);
			}
		};
		board.addObject(3, 0x3D).attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CDL, ESelType.SEL_CTM);
		sel.open();
		IDigitalOutput output = sel.getDigitalOutputPorts().get(0);
		output.setHigh();
		assertTrue(output.isHigh());
		sel.shutdown();
		board.detach();
	}

	@Test
	void alarmBoxEventOnTheSwitchOnOfItsEventsFollowsTheInitStatus() throws Exception {
		// as its events are switched on, the board reports the EMA active, before its response
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM13") {
			@Override
			public void handleOutgoingData(byte endpointAddress, byte[] buffer, int offset, int length) {
				// Matches the request to object type 10 whose byte 4 is 0 and whose last byte is
				// 1, which switches the alarm box events on.
				if (buffer[offset + 2] == 10 && buffer[offset + 4] == 0 && buffer[offset + length - 1] == 1) {
					// Injects the EMA-active event before the board's normal response to that
					// request.
					getDevice().getSimulatedInEndpoint((byte) 0x81).put(new byte[] { 3, 0, 10, 1, 7, 8, 0, 0, 0, 0, 0, 7, 1 });
				}
				super.handleOutgoingData(endpointAddress, buffer, offset, length);
			}
		};
		SelWrapper sel = openOn(board.addObject(10, 1), 6);
		List<IPortStatus> events = new CopyOnWriteArrayList<>();
		sel.getAlarmPorts().get(0).addEventListener(events::add);
		board.detach();
		// Replugging makes the wrapper initialise the board again, and that switches the events on
		// once more.
		board.attach();
		waitFor(() -> events.size() == 3);
		assertEquals(IAlarmBoxStatus.Identifier.INIT, ((IAlarmBoxStatus) events.get(1)).getIdentifier());
		// The event injected during re-initialisation must be reported after INIT, not before it.
		assertEquals(IAlarmBoxStatus.Identifier.EMA_ACTIVE, ((IAlarmBoxStatus) events.get(2)).getIdentifier());
		sel.shutdown();
		board.detach();
	}

	@Test
	void hwConfDirectoryWithoutSeparatorIsCheckedAndApplied() throws Exception {
		Path dir = Files.createTempDirectory("hwconf");
		// The PS section renames DIGITALOUT1 to OWN_NAME. The directory path is passed without a
		// trailing separator.
		Files.writeString(dir.resolve("hw_conf.ini"), "[PS]\nPROD_ID=4530\nPANEL=1\nDIGITALOUT1=OWN_NAME\n");
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_POS, 1, ESelType.SEL_PS);
		sel.checkHwConf(dir.toString());
		// The directory must be accepted before open, so open builds its ports from this file.
		assertTrue(sel.setHwConfDir(dir.toString()));
		SimulatedSelBoard ps = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIM8");
		ps.addObject(3, 0x80).attach();
		sel.open();
		// The 3/0x80 object on the PS board must appear under its configured name.
		assertEquals(1, sel.getPorts("OWN_NAME").size());
		sel.shutdown();
		ps.detach();
		Path broken = Files.createTempDirectory("hwconf");
		// The line "no option here" has no key=value form, so checking this file must throw
		// InvalidIniSyntaxException.
		Files.writeString(broken.resolve("hw_conf.ini"), "[CTM]\nPROD_ID=4532\nno option here\n");
		assertThrows(InvalidIniSyntaxException.class, () -> sel.checkHwConf(broken.toString()));
	}

	@Test
	void selConfigurationPropertiesChooseBoardsAndSystem() throws Exception {
		// SELV5_ATM_0.devices names SEL_PS only, so the attached CTM is not taken
		SimulatedSelBoard ctm = SelBoardFixture.ctmBoard("SIM5");
		ctm.attach();
		SelWrapper atm = SelBoardFixture.create(ESystemType.SELV5_ATM);
		atm.open();
		assertEquals(List.of(ESelType.SEL_PS), atm.getNotAvailableHardware());
		assertTrue(atm.getPorts().isEmpty());
		atm.shutdown();

		// SELV5_POS_0.systemNumber=77: a board of another system is not taken
		SimulatedSelBoard ps = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIM6");
		// This serial does not match the configured systemNumber 77, so the POS system must leave
		// the board unused.
		ps.setSystemSerialHex("0000000000000099");
		ps.addObject(3, 0x3D);
		ps.attach();
		SelWrapper pos = SelBoardFixture.create(ESystemType.SELV5_POS);
		pos.open();
		assertFalse(pos.getNotAvailableHardware().isEmpty());
		assertTrue(pos.getPorts().isEmpty());
		pos.shutdown();
		ctm.detach();
		ps.detach();
	}
}
