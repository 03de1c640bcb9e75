package com.alvozo.jdd.wndscon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.IJddDevice;
import com.alvozo.jdd.IJddIntercommListenerV2;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.data.IntercommFlightRecorderEvent;
import com.alvozo.jdd.wndscon.dsconkernel.DsConKernel;
import com.alvozo.jdd.wndscon.dsconkernel.IMessageDispatcher;
import com.alvozo.jdd.wndscon.dsconkernel.IMessageListener;
import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.NumericPropertyMessage;

class DsConKernelTest {

	/** n little-endian dwords as one char per byte. */
	private static String dwords(int... values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values) {
			for (int i = 0; i < 4; i++) {
				sb.append((char) ((v >> (8 * i)) & 0xFF));
			}
		}
		return sb.toString();
	}

	@Test
	void recordsReachMessageListenersAndTheFlightRecorder() throws Exception {
		JddFactory.setJddRootDir(Files.createTempDirectory("jdd").toString());
		List<Object> published = new ArrayList<>();
		JddFactory.getJddIntercommunicator().addListener(new IJddIntercommListenerV2() {
			@Override
			public void intercommMessageReceived(IJddDevice sender, String messageId, Object message) {
				if (EIntercommMessage.FLIGHT_RECORDER_EVENT.name().equals(messageId)) {
					published.add(((IntercommFlightRecorderEvent) message).getData());
				}
			}

			@Override
			public void intercommMessageReceived(IJddDevice sender, EIntercommMessage messageType, Object message) {
			}
		});
		List<Message> messages = new ArrayList<>();
		List<Integer> raw = new ArrayList<>();
		DsConKernel kernel = DsConKernel.getInstance();
		kernel.addMessageListener(new IMessageListener() {
			@Override
			public void registerMessages(IMessageDispatcher dispatcher) {
				dispatcher.register(0x5001, this);
				dispatcher.register(0x5002, this);
				dispatcher.register(0xD010, this);
				dispatcher.register(0xD00C, this);
				dispatcher.register(0x4000, this);
				dispatcher.register(0x4001, this);
			}

			@Override
			public void newMessage(Message message) {
				messages.add(message);
			}
		});
		kernel.addConnectionListener((date, dataId, data) -> raw.add(dataId));

		Date now = new Date();
		// CIN result reject: coins in the dword at 4 and nine dwords from 12 on, 80 chars
		String reject = dwords(0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0);
		kernel.newData(now, 0x5004, reject);
		// CIN event code, CHD status (new format, 14 chars) twice, a CHD sensor event
		kernel.newData(now, 0x5003, "ID=1,EC=1F;");
		String chdStatus = "\u0002" + dwords(7, 0x81, 0) + "\u0000";
		kernel.newData(now, 0xD010, chdStatus.substring(0, 14));
		kernel.newData(now, 0xD010, chdStatus.substring(0, 14));
		kernel.newData(now, 0xD000, dwords(1, 2) + "12345");

		assertEquals(List.of(0x5004, 0x5003, 0xD010, 0xD010, 0xD000), raw);
		assertEquals(0x5001, messages.get(0).getId());
		assertEquals(6, ((NumericMessage) messages.get(0)).getValue());
		assertEquals(0x5002, messages.get(1).getId());
		assertEquals(0x1F, ((NumericMessage) messages.get(1)).getValue());
		// the unchanged CHD status and the old format after the new one give no message
		assertEquals(3, messages.size(), messages.toString());
		assertEquals(0xD010, messages.get(2).getId());

		assertTrue(published.contains(List.of("CIN", "STATUS", "INOP", 0x1F)), published.toString());
		assertTrue(published.contains(List.of("CHDV2x", "STATUS", "INOP", 0x81)), published.toString());

		// SEL records: start position 2 with door 3 open and the SOP, then start 0 with three doors
		// and no SOP character
		messages.clear();
		kernel.newData(now, 0x3000, "\u0002OC");
		kernel.newData(now, 0x3000, "\u0000OOO");
		assertEquals(List.of(0x4000, 0x4001, 0x4000, 0x4000, 0x4000), messages.stream().map(Message::getId).toList());
		assertTrue(published.contains(List.of("SEL", "SWITCH", "", "SOP")), published.toString());
		// a closed CRS door, an open RM2 door, a TP24 status with no flag
		kernel.newData(now, 0x0006, "DOOR=0;");
		kernel.newData(now, 0x1009, "DOOR=1;");
		kernel.newData(now, 0x22000, "\u0000\u0000\u0000\u0000\u0000\u0001\u0001");
		assertTrue(published.contains(List.of("CRS", "DOOR", "CLOSED", "0")), published.toString());
		assertTrue(published.contains(List.of("RM2", "DOOR", "OPEN", "1")), published.toString());
		assertTrue(published.contains(List.of("TP24", "STATUS", "OK", "0")), published.toString());
	}

	@Test
	void crsBoxCountersAndTheAskimAlarmStartTimeAreRead() {
		List<Message> messages = new ArrayList<>();
		DsConKernel.getInstance().addMessageListener(new IMessageListener() {
			@Override
			public void registerMessages(IMessageDispatcher dispatcher) {
				dispatcher.register(0x100C, this);
				dispatcher.register(0x12004, this);
			}

			@Override
			public void newMessage(Message message) {
				messages.add(message);
			}
		});
		Date now = new Date();
		// a CRS counter record that opens with the first box's key
		DsConKernel.getInstance().newData(now, 0x000B, "B1NDV=5,B2NDV=7;");
		assertEquals(List.of("1=5", "2=7"), messages.stream()
				.map(m -> ((NumericPropertyMessage) m).getProperty() + "=" + ((NumericMessage) m).getValue()).toList());
		// an ASKIM parameter set: the alarm start time is the first dword of the 16-byte field at 84
		messages.clear();
		DsConKernel.getInstance().newData(now, 0x12000, "A".repeat(72) + dwords(0, 0, 0, 0x01020304, 0x10, 0x20, 0x30, 0, 0, 0, 0, 0));
		assertEquals(0x01020304, ((NumericMessage) messages.get(0)).getValue());
	}
}
