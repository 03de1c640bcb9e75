package com.alvozo.jdd.selv5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.stubs.SimulatedSelBoard;

class SelWrapperTest {

	@BeforeAll
	static void root() throws Exception {
		SelBoardFixture.root();
	}

	@Test
	void openReachesRunningListsPortsAndSwitchesOutputs() throws Exception {
		SimulatedSelBoard board = SelBoardFixture.ctmBoard("SIM1");
		board.attach();
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_CRS, ESelType.SEL_CTM);
		sel.open();

		assertEquals(EDeviceStatus.RUNNING, sel.getDeviceStatus());
		List<ISelPort> ports = sel.getPorts();
		assertEquals(2, ports.size());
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
		board.setValue(2, 0x01, 1, SimulatedSelBoard.bool(true));
		assertTrue(events.poll(5, TimeUnit.SECONDS) != null);

		sel.shutdown();
	}
}
