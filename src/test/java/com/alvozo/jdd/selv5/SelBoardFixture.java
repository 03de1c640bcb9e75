package com.alvozo.jdd.selv5;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.JddFactory;
import com.alvozo.stubs.SimulatedSelBoard;

/**
 * Test helper: a JDD root on the USB simulation layer and a SEL system created through JddFactory.
 */
final class SelBoardFixture {

	private SelBoardFixture() {
	}

	/** Selects the USB simulation layer and sets a new JDD root; once per JVM. */
	static Path root() throws Exception {
		System.setProperty("com.alvozo.jdd.usb", "test");
		Path root = Files.createTempDirectory("jdd");
		JddFactory.setJddRootDir(root.toString());
		return root;
	}

	static SelWrapper create(ESystemType type, ESelType... boards) throws Exception {
		return create(type, 0, boards);
	}

	/** JddFactory keeps one instance per system type and device number. */
	static SelWrapper create(ESystemType type, int deviceNumber, ESelType... boards) throws Exception {
		SelWrapper sel = (SelWrapper) JddFactory.createDeviceInstance(new JddDeviceDescriptor(type, deviceNumber), "test");
		if (boards.length > 0) {
			sel.setSelTypeList(List.of(boards));
		}
		return sel;
	}

	/** A CTM board with an output (POWER_OUT_1) and an input (ON_OFF_STATUS), attached. */
	static SimulatedSelBoard ctmBoard(String serial) {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), serial);
		board.addObject(3, 0x3D).addObject(2, 0x01);
		return board;
	}
}
