/*
 * Runs a SimulatedSelBoard through one SEL v5 system from start to end. It sets a system property
 * and a temporary JDD root, then builds and attaches the board with four objects. It opens the
 * wrapper made by JddFactory, prints every port, drives PWROUT1 high and reads it back. Last it
 * shuts the system down before detaching the board.
 */
package com.alvozo.examples;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.stubs.SimulatedSelBoard;

/**
 * The library's start: opens a SEL v5 system on a simulated board, lists its ports, switches a
 * digital output and reads it back.
 */
public final class SelExample {

	private SelExample() {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("com.alvozo.jdd.usb", "test");
		Path root = Files.createTempDirectory("jdd-example");
		JddFactory.setJddRootDir(root.toString());

		// The SEL_CTM product id here matches the type list given to the wrapper below.
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "EXAMPLE1");
		board.addObject(3, 0x3D).addObject(3, 0x3E).addObject(2, 0x01).addObject(9, 0x01);
		board.attach();

		JddDeviceDescriptor descriptor = new JddDeviceDescriptor(ESystemType.SELV5_CRS, 0);
		// The cast fails with a ClassCastException if the factory returns another device type for
		// this descriptor.
		SelWrapper sel = (SelWrapper) JddFactory.createDeviceInstance(descriptor, "example");
		sel.setSelTypeList(List.of(ESelType.SEL_CTM));
		sel.open();
		System.out.println("SEL status: " + sel.getDeviceStatus());
		for (ISelPort port : sel.getPorts()) {
			// The instanceof test keeps the cast to IDigitalOutput from failing on ports of other
			// classes.
			System.out.println("  " + port.getPortClass() + " " + port.getPortType() + " " + port.getLogicalPortName()
					+ (port instanceof IDigitalOutput ? " high=" + ((IDigitalOutput) port).isHigh() : ""));
		}

		// get(0) throws IndexOutOfBoundsException when no port carries the logical name PWROUT1.
		IDigitalOutput output = (IDigitalOutput) sel.getPorts("PWROUT1").get(0);
		output.setHigh();
		System.out.println("PWROUT1 set high, reads back high=" + output.isHigh());

		JddFactory.shutdown(descriptor);
		board.detach();
		System.out.println("SEL shut down");
	}
}
