package com.alvozo.jdd.selv5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.eeprom.GenericDeviceSpecificProperties;
import com.alvozo.jdd.eeprom.IDeviceSpecificData;
import com.alvozo.jdd.eeprom.IWnEeprom;
import com.alvozo.jdd.eeprom.InitialCashUnitConfiguration;
import com.alvozo.jdd.eeprom.ReleaseInfo;
import com.alvozo.jdd.eeprom.SerialNumber;
import com.alvozo.jdd.eeprom.UnknownSpecificData;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.stubs.SimulatedSelBoard;

/** WnEeprom through the board's EepromProxy on the simulated SEL board. */
class WnEepromOnBoardTest {

	@Test
	void serialReleaseAndDeviceSpecificRecordsGoToTheBoardAndBack() throws Exception {
		SelBoardFixture.root();
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_ACO.getProductId(), "EE1");
		board.addObject(5, 1).attach();
		// no selConfiguration.properties in the root: the system type's boards are opened
		SelWrapper sel = SelBoardFixture.create(ESystemType.SELV5_ACO);
		sel.open();
		ISelBoard proxy = sel.getBoards().get(0);
		IWnEeprom eeprom = (IWnEeprom) proxy.getBoardContents();

		SerialNumber serial = new SerialNumber("0123456789");
		ReleaseInfo release = new ReleaseInfo(3, 2, 1);
		eeprom.setSerialNumberFru(serial);
		eeprom.setElectronicRelease(release);
		assertArrayEquals(SimulatedSelBoard.chars(serial.toBytes()), board.getValue(5, 1, 2));
		assertArrayEquals(SimulatedSelBoard.ulong(0x01020003), board.getValue(5, 1, 4));
		assertEquals(serial.getSerialNumberAsString(), eeprom.getSerialNumberFru().getSerialNumberAsString());
		assertEquals(release, eeprom.getElectronicRelease());
		// initialising the eeprom sets the OEM bytes to 0xFF, also for a value read before
		eeprom.setOemSpecificData(5);
		assertEquals(5, eeprom.getOemSpecificData());
		eeprom.initEepromData(false);
		assertEquals(0xFF, eeprom.getOemSpecificData());

		// a generic properties record (id 2), then a 134-byte record, then an update of record 1
		byte[] properties = { 'a', '=', '1' };
		byte[] big = new byte[134];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		eeprom.updateOrAddDeviceSpecificData(new UnknownSpecificData((short) 2, properties));
		eeprom.updateOrAddDeviceSpecificData(new UnknownSpecificData((short) 0xC8, properties));
		eeprom.updateOrAddDeviceSpecificData(new UnknownSpecificData((short) 5, big));
		eeprom.updateOrAddDeviceSpecificData(new InitialCashUnitConfiguration((short) 978, (byte) 1, 500, (byte) 1, (byte) 0));

		List<IDeviceSpecificData> records = eeprom.getDeviceSpecificData();
		assertEquals(4, records.size());
		assertEquals(GenericDeviceSpecificProperties.class, records.get(0).getClass());
		assertArrayEquals(new UnknownSpecificData((short) 2, properties).getRawBytes(), records.get(0).getRawBytes());
		// an identifier with its low byte above 0x7F is kept through the rewrites after it
		assertArrayEquals(new UnknownSpecificData((short) 0xC8, properties).getRawBytes(), records.get(1).getRawBytes());
		assertArrayEquals(new UnknownSpecificData((short) 5, big).getRawBytes(), records.get(2).getRawBytes());
		assertEquals(500, ((InitialCashUnitConfiguration) records.get(3)).getDenomination());
		sel.shutdown();
		board.detach();
	}
}
