package com.alvozo.jdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.data.IntercommFlightRecorderEvent;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.osg.OpticalSecurityHandler;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.control.AudioControl;
import com.alvozo.jdd.selv5.control.DigiOutControl;
import com.alvozo.jdd.selv5.control.EObjectName;
import com.alvozo.jdd.selv5.control.InputEvent;
import com.alvozo.jdd.selv5.control.Mlc32Control;
import com.alvozo.jdd.selv5.control.SafeDoorControl;
import com.alvozo.jdd.selv5.control.SystemControl;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.data.EDoorPosition;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.util.WnDsConChannel;
import com.alvozo.jdd.wndscon.cscw.WnDsCon;
import com.alvozo.stubs.SimulatedSelBoard;
import com.sun.jna.Library;
import com.sun.jna.Native;

/** The vendor-library paths, with the native stand-ins of stubs/native on the library path. */
class VendorLibrariesWithStandInsTest {

	interface LibC extends Library {
		int setenv(String name, String value, int overwrite);
	}

	private static final List<Object[]> published = new CopyOnWriteArrayList<>();
	private static final LibC libc = Native.load("c", LibC.class);

	@BeforeAll
	static void root() throws Exception {
		// the stand-ins' inputs, set before the CSCWSEL stand-in starts watching the environment
		libc.setenv("CSCWSEL_INPUTS", "", 1);
		libc.setenv("OS_QUERY_GUARD_STATE", "0", 1);
		System.setProperty("com.alvozo.jdd.usb", "test");
		Path root = Files.createTempDirectory("jdd");
		JddFactory.setJddRootDir(root.toString());
		JddFactory.getJddIntercommunicator().addListener(new IJddIntercommListenerV2() {
			@Override
			public void intercommMessageReceived(IJddDevice sender, String messageId, Object message) {
				published.add(new Object[] { messageId, message });
			}

			@Override
			public void intercommMessageReceived(IJddDevice sender, EIntercommMessage messageType, Object message) {
			}
		});
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean publishedAs(String messageId) {
		return published.stream().anyMatch(m -> messageId.equals(m[0]));
	}

	private static boolean recorded(Object data) {
		return published.stream().anyMatch(m -> EIntercommMessage.FLIGHT_RECORDER_EVENT.name().equals(m[0])
				&& ((IntercommFlightRecorderEvent) m[1]).getData().equals(List.of("CHDV2x", "STATUS", "INOP", data)));
	}

	@Test
	void opticalSecurityReportsTheGuardStateAndUnloads() throws Exception {
		OpticalSecurityHandler osg = new OpticalSecurityHandler("test");
		osg.load();
		libc.setenv("OS_QUERY_GUARD_STATE", "0x102", 1);
		assertEquals(0x102, osg.getGuardState(100));
		assertTrue(osg.isShutterManipulated(100));
		libc.setenv("OS_QUERY_GUARD_STATE", "0x100", 1);
		assertFalse(osg.isShutterManipulated(100));
		osg.unload();
		assertThrows(JddIoException.class, () -> osg.getGuardState(100));
	}

	@Test
	void recordsSentToWnDsConReachTheFlightRecorder() throws Exception {
		WnDsConChannel channel = new WnDsConChannel("test");
		assertTrue(channel.isWnDsConActive());
		// a CHD status record (type, API number, error code 0x41): through the C API
		assertTrue(channel.sendWnDsConMessage(0xD010, "\u0002\u0007\u0000\u0000\u0000\u0041\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"));
		waitFor(() -> recorded(0x41));
		// and through the JNI connector, with a byte above 0x7F
		new WnDsCon().sendNewData(0xD010, new byte[] { 2, 7, 0, 0, 0, (byte) 0x81, 0, 0, 0, 0, 0, 0, 0, 0 });
		waitFor(() -> recorded(0x81));
		// a second listener beside the flight recorder's gets the records too, text in ISO-8859-1
		List<String> texts = new CopyOnWriteArrayList<>();
		WnDsCon second = new WnDsCon();
		second.registerListener("second", (feed, dataId, bytes) -> texts.add(new String(bytes, StandardCharsets.ISO_8859_1)));
		assertTrue(channel.sendWnDsConMessage(0xD010, "T\u00fcr offen"));
		waitFor(() -> texts.contains("T\u00fcr offen"));
		second.deregisterListener();
		assertTrue(channel.sendWnDsConMessage(0xD010, "\u0002\u0007\u0000\u0000\u0000\u0042\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000"));
		waitFor(() -> recorded(0x42));
		assertEquals(1, texts.size());
	}

	@Test
	void controlsAndTheMapperRunThroughCscwsel() throws Exception {
		SimulatedSelBoard board = new SimulatedSelBoard(ESelType.SEL_CTM.getProductId(), "CSCW");
		board.attach();
		SelWrapper sel = (SelWrapper) JddFactory.createDeviceInstance(new JddDeviceDescriptor(ESystemType.SELV5_CRS, 0), "test");
		sel.setSelTypeList(List.of(ESelType.SEL_CTM));
		sel.open();
		assertEquals(EDeviceStatus.RUNNING, sel.getDeviceStatus());
		CscW32Handler cscw = CscW32Handler.getInstance();
		assertTrue(cscw != null);

		DigiOutControl mei = (DigiOutControl) sel.provideControlObject(EObjectName.MEI_CRS_SHUTTER);
		assertTrue(mei.init(true));
		mei.setHigh();
		assertTrue(mei.isHigh());
		mei.setLow();
		assertFalse(mei.isHigh());

		// the mapper takes the fan and output messages to CSCWSEL
		waitFor(() -> {
			JddFactory.getJddIntercommunicator().publishMessage(sel, EIntercommMessage.SWITCH_FAN_ON, null);
			try {
				return cscw.getDigiIoStatus("FAN");
			} catch (JddIoException e) {
				return false;
			}
		});
		LightControl.switchOutput(sel, "LIGHT_DESK", LightControl.CONSTANT_ON);
		assertTrue(cscw.getDigiIoStatus("LIGHT_DESK"));

		// a door opened and a head-unlock request on the board reach the door listener and the intercomm
		SafeDoorControl door = (SafeDoorControl) sel.provideControlObject(EObjectName.ATS_SAFEDOOR_SWITCH);
		door.init(true);
		List<InputEvent> doorEvents = new CopyOnWriteArrayList<>();
		door.addSafeDoorListener(doorEvents::add);
		doorEvents.clear();
		libc.setenv("CSCWSEL_INPUTS", "DOOR_SAFE=1,HEADUNLOCK_REQ_LB=1,DOOR_SAFE_BOLTWORK=1", 1);
		waitFor(() -> doorEvents.stream().anyMatch(e -> e.getInputName().equals("SafeDoorSensor") && e.getLastKnownValue()));
		waitFor(() -> doorEvents.stream().anyMatch(e -> e.getInputName().equals("SafeDoorBoltWorkSensor") && e.getLastKnownValue()));
		waitFor(() -> published.stream().anyMatch(m -> EIntercommMessage.DOOR_STATUS.name().equals(m[0])
				&& ((Map<?, ?>) m[1]).get("DOOR_SAFE") == EDoorPosition.OPEN));
		waitFor(() -> publishedAs(EIntercommMessage.UNLOCK_HEAD_REQUEST.name()));
		assertTrue(door.isDoorOpen());

		SystemControl system = (SystemControl) sel.provideControlObject(EObjectName.SYSTEM);
		assertTrue(system.init(true));
		assertEquals(List.of("CSCWSEL stand-in 1.0", "SEL_PS firmware 1050"), system.getRelease());
		assertTrue(system.switchServicePower(1, true));
		assertTrue(system.isServicePowerOn(1));
		assertFalse(system.switchServicePower(2, false));
		assertFalse(system.isServicePowerOn(2));

		AudioControl audio = (AudioControl) sel.provideControlObject(EObjectName.AUDIO);
		assertTrue(audio.init(true));
		Path wave = Files.createTempFile("melody", ".wav");
		assertTrue(audio.playSound(wave.toString(), false));
		assertFalse(audio.playSound(wave.resolveSibling("missing.wav").toString(), false));

		Mlc32Control mlc = (Mlc32Control) sel.provideControlObject(EObjectName.MLC32);
		assertTrue(mlc.init(true));
		mlc.switchMultiLight(EMultiLightName.BOOK, EMultiLightMode.CONSTANT_ON);
		assertEquals(EMultiLightMode.CONSTANT_ON, mlc.getMode(EMultiLightName.BOOK));

		// a shutdown: the status is 2, and the bridge publishes the power-off
		assertTrue(system.shutDownSystem(0));
		assertEquals(2, cscw.getSystemStatus());
		waitFor(() -> publishedAs(EIntercommMessage.POWER_OFF.name()));
		sel.shutdown();
		board.detach();
	}
}
