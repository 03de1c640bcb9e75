/*
 * Opens a passive USB connection to a simulated board while the error simulator property is set,
 * then finds the simulator's window among the open frames. It arms an error through the window's
 * first tab and checks that the next write on that pipe throws. Shutting the connection down must
 * then hide the window.
 */
package com.alvozo.jdd.usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.usb.connection.EUsbConnectionMode;
import com.alvozo.jdd.usb.connection.EUsbConnectionState;
import com.alvozo.jdd.usb.connection.EUsbPipeDirection;
import com.alvozo.jdd.usb.connection.IPassiveUsbConnection;
import com.alvozo.jdd.usb.connection.UsbConnectionSpecification;
import com.alvozo.jdd.usb.connection.UsbFactory;
import com.alvozo.jdd.usb.connection.UsbPipeSpecification;
import com.alvozo.stubs.SimulatedSelBoard;

/** The error simulator window of -DusbErrorSimulator=true; needs a display (xvfb-run). */
class UsbErrorSimulatorGuiTest {

	@Test
	void enableErrorButtonMakesTheNextPipeOperationFail() throws Exception {
		// Skips rather than fails when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		System.setProperty("com.alvozo.jdd.usb", "test");
		System.setProperty("usbErrorSimulator", "true");
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "GUI");
		board.attach();
		IPassiveUsbConnection connection = UsbFactory.createPassiveConnection(() -> { },
				new UsbConnectionSpecification("test", "sel", 0x0AA7, ESelType.SEL_CTM.getProductId(), (byte) 0,
						List.of(new UsbPipeSpecification("commands", EUsbPipeDirection.OUT, (byte) 0x02, 64, 1, false))));
		assertEquals(EUsbConnectionState.WORKING, connection.update(EUsbConnectionMode.ACTIVE).getState());

		// The window is found by its title, and its tabs are named after the pipes, so the first
		// tab belongs to the commands pipe.
		JFrame window = (JFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> "USB Error Simulator".equals(f.getTitle())).findFirst().orElseThrow();
		JTabbedPane tabs = (JTabbedPane) window.getContentPane().getComponent(0);
		assertEquals("commands", tabs.getTitleAt(0));
		JPanel tab = (JPanel) tabs.getComponentAt(0);
		// Fills the text field (component 0) and clicks the button (component 1) on the event
		// thread; invokeAndWait makes both finish before the write.
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) tab.getComponent(0)).setText("1");
			((JButton) tab.getComponent(1)).doClick();
		});
		assertThrows(IOException.class, () -> connection.getUsbOutPipe("commands").write(new byte[] { 1, 1, 0, 0, 1, 1 }));

		connection.update(EUsbConnectionMode.SHUTDOWN);
		// An empty task queued after shutdown lets the event thread process whatever shutdown
		// posted before the window's visibility is checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(window.isVisible());
		board.detach();
	}
}
