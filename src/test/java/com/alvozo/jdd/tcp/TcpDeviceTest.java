package com.alvozo.jdd.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;


class TcpDeviceTest {

	private static ServerSocket server(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		return server;
	}

	@Test
	void connectsInTheBackgroundReadsWritesReportsAttachAndDetachAndEndsOnClose() throws Exception {
		int port;
		try (ServerSocket probe = server(0)) {
			port = probe.getLocalPort();
		}
		String endpoint = TCPEndpoint.createEndpointDescription("127.0.0.1", String.valueOf(port));
		assertEquals("tcp:127.0.0.1:" + port, endpoint);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// the server is not up yet: the device retries until it is
		TcpDevice device = new TcpDevice(endpoint);
		Set<Thread> own = new HashSet<>(Thread.getAllStackTraces().keySet());
		own.removeAll(before);
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		device.addConnectionListener(new ITcpDevice() {
			@Override
			public void tcpDeviceAttached(String transportUrl) {
				events.add("attached " + transportUrl);
			}

			@Override
			public void tcpDeviceDetached(String transportUrl) {
				events.add("detached " + transportUrl);
			}
		});
		try (ServerSocket server = server(port); Socket peer = server.accept()) {
			assertEquals("attached " + endpoint, events.poll(10, TimeUnit.SECONDS));
			device.write("hello".getBytes());
			byte[] got = new byte[5];
			assertEquals(5, peer.getInputStream().readNBytes(got, 0, 5));
			assertArrayEquals("hello".getBytes(), got);
			peer.getOutputStream().write("world".getBytes());
			assertArrayEquals("world".getBytes(), device.read());

			device.close();
			for (Thread t : own) {
				t.join(5000);
				assertFalse(t.isAlive());
			}

			// a second device sees the peer go away
			TcpDevice second = new TcpDevice(endpoint);
			second.addConnectionListener(new ITcpDevice() {
				@Override
				public void tcpDeviceAttached(String transportUrl) {
				}

				@Override
				public void tcpDeviceDetached(String transportUrl) {
					events.add("detached " + transportUrl);
				}
			});
			Socket peer2 = server.accept();
			for (int i = 0; i < 100 && second.getInStream() == null; i++) {
				Thread.sleep(20);
			}
			peer2.setSoLinger(true, 0);
			peer2.close();
			assertThrows(IOException.class, second::read);
			assertEquals("detached " + endpoint, events.poll(5, TimeUnit.SECONDS));
		}
	}
}
