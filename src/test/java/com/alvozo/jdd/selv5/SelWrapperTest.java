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
import com.alvozo.jdd.selv5.interfaces.IDigitalIOStatus;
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
		Files.writeString(root.resolve("hw_conf.ini"), "[CTM]\nPROD_ID=4532\nBOOK=1,2\n");
		Files.writeString(root.resolve("selConfiguration.properties"),
				"SELV5_ATM_0.devices=SEL_PS\nSELV5_POS_0.systemNumber=77\n");
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
		assertEquals(EDeviceStatus.UNKNOWN, states.poll().getCommonStatus());
		assertEquals(EDeviceStatus.RUNNING, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		assertEquals(2, sel.getPorts().size());
		ISelPort out = sel.getPorts(ESelPortClass.DIGITAL_OUTPUT).get(0);
		assertEquals("PWROUT1", out.getLogicalPortName());
		ISelPort in = sel.getPorts("ON_OFF_STATUS").get(0);
		assertEquals(ESelPortType.SYSTEM_CONTROL, in.getPortType());

		IDigitalOutput output = (IDigitalOutput) out;
		output.setHigh();
		assertArrayEquals(SimulatedSelBoard.bool(true), board.getValue(3, 0x3D, 1));
		assertTrue(output.isHigh());

		BlockingQueue<IPortStatus> events = new LinkedBlockingQueue<>();
		((IDigitalInput) in).addEventListener(events::add);
		assertFalse(((IDigitalIOStatus) events.poll(5, TimeUnit.SECONDS)).isHigh());
		board.setValue(2, 0x01, 1, SimulatedSelBoard.bool(true));
		assertTrue(((IDigitalIOStatus) events.poll(5, TimeUnit.SECONDS)).isHigh());
		assertTrue(((IDigitalInput) in).isHigh());

		// the board goes away and comes back
		board.detach();
		assertEquals(EDeviceStatus.DISCONNECT, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		assertThrows(JddIoException.class, output::setLow);
		board.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		output.setLow();
		assertArrayEquals(SimulatedSelBoard.bool(false), board.getValue(3, 0x3D, 1));

		sel.shutdown();
		assertThrows(JddIoException.class, output::setHigh);
		board.detach();
	}

	@Test
	void unpluggedBoardIsReportedUntilAttached() throws Exception {
		SimulatedSelBoard ctm = SelBoardFixture.ctmBoard("SIM2");
		ctm.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CCDM, ESelType.SEL_CTM, ESelType.SEL_PS);
		sel.open();
		assertEquals(List.of(ESelType.SEL_PS), sel.getNotAvailableHardware());
		assertEquals(EDeviceStatus.UNKNOWN, sel.getDeviceStatus());

		SimulatedSelBoard ps = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIM3");
		ps.addObject(3, 0x3E);
		ps.attach();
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
		states.clear();
		second.detach();
		assertEquals(EDeviceStatus.DISCONNECT, states.poll(5, TimeUnit.SECONDS).getCommonStatus());
		second.attach();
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
		board.addObject(6, 1).addObject(0x13, 1).addObject(11, 7);
		board.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_TERM, ESelType.SEL_CTM);
		sel.open();

		sel.getFanPorts().get(0).turnOn();
		assertArrayEquals(SimulatedSelBoard.bool(true), board.getValue(6, 1, 1));

		IMlc32 mlc = (IMlc32) sel.getPorts(ESelPortType.MULTILIGHT_CONTROLLER).get(0);
		assertEquals(List.of(EMultiLightName.BOOK), List.copyOf(mlc.getMultiLights().keySet()));
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.CONSTANT_ON);
		assertEquals(EMultiLightMode.CONSTANT_ON, mlc.getMode(EMultiLightName.BOOK));
		byte[] start = board.getRequests().get(board.getRequests().size() - 1);
		assertEquals(0x13, start[2]);
		assertEquals(3, start[4]);
		assertThrows(com.alvozo.jdd.exceptions.JddConfigurationException.class,
				() -> mlc.switchMultiLight(EMultiLightName.CDM, EMultiLightMode.CONSTANT_ON));
		// a re-plugged board gets its light groups again
		board.detach();
		waitFor(() -> sel.getDeviceStatus() != EDeviceStatus.RUNNING);
		board.attach();
		waitFor(() -> sel.getDeviceStatus() == EDeviceStatus.RUNNING);
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.CONSTANT_OFF);
		assertEquals(EMultiLightMode.CONSTANT_OFF, mlc.getMode(EMultiLightName.BOOK));

		assertTrue(sel.getHWExceptions().isEmpty());
		board.setValue(11, 7, 1, SimulatedSelBoard.bool(true));
		waitFor(() -> sel.getHWExceptions().size() == 1);
		assertTrue(sel.getHWExceptions().get(0).isExceptionSet());
		sel.shutdown();
		board.detach();
	}

	@Test
	void responsesAreMatchedBySequenceNumber() throws Exception {
		// before each answer the board sends a stale response "low" of another request
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "SIM7") {
			@Override
			public void handleOutgoingData(byte endpointAddress, byte[] buffer, int offset, int length) {
				byte stale = (byte) (buffer[offset + 1] + 100);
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
	void hwConfDirectoryWithoutSeparatorIsCheckedAndApplied() throws Exception {
		Path dir = Files.createTempDirectory("hwconf");
		Files.writeString(dir.resolve("hw_conf.ini"), "[PS]\nPROD_ID=4530\nDIGITALOUT1=OWN_NAME\n");
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_POS, ESelType.SEL_PS);
		sel.checkHwConf(dir.toString());
		assertTrue(sel.setHwConfDir(dir.toString()));
		SimulatedSelBoard ps = new SimulatedSelBoard(ESelType.SEL_PS.getProductId(), "SIM8");
		ps.addObject(3, 0x80).attach();
		sel.open();
		assertEquals(1, sel.getPorts("OWN_NAME").size());
		sel.shutdown();
		ps.detach();
		Path broken = Files.createTempDirectory("hwconf");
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
