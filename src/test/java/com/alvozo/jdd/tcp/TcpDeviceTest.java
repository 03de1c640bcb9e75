/*
 * Runs TcpDevice against a local ServerSocket. It checks that the device connects in the
 * background once the server appears, moves bytes both ways, reports attach and detach to its
 * connection listeners, and that every thread it started has ended after close. Threads are
 * attributed to a device by comparing Thread.getAllStackTraces before and after its constructor.
 */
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

	/**
	 * Binds to loopback with a backlog of 5, and port 0 picks a free port. The 10 s accept timeout
	 * makes a device that never connects fail the test instead of hanging it.
	 */
	private static ServerSocket server(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		return server;
	}

	/**
	 * Any thread that appeared since the snapshot counts, whoever started it.
	 */
	private static Set<Thread> newThreads(Set<Thread> before) {
		Set<Thread> own = new HashSet<>(Thread.getAllStackTraces().keySet());
		own.removeAll(before);
		return own;
	}

	private static void assertEnded(Set<Thread> threads) throws InterruptedException {
		for (Thread t : threads) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	void connectsInTheBackgroundReadsWritesReportsAttachAndDetachAndEndsOnClose() throws Exception {
		// Learns a free port and closes the probe, so the first device starts while nothing is
		// listening.
		int port;
		try (ServerSocket probe = server(0)) {
			port = probe.getLocalPort();
		}
		String endpoint = TCPEndpoint.createEndpointDescription("127.0.0.1", String.valueOf(port));
		assertEquals("tcp:127.0.0.1:" + port, endpoint);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// the server is not up yet: the device retries until it is
		TcpDevice device = new TcpDevice(endpoint);
		Set<Thread> own = newThreads(before);
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		ITcpDevice recorder = new ITcpDevice() {
			@Override
			public void tcpDeviceAttached(String transportUrl) {
				events.add("attached " + transportUrl);
			}

			@Override
			public void tcpDeviceDetached(String transportUrl) {
				events.add("detached " + transportUrl);
			}
		};
		device.addConnectionListener(recorder);
		// The server starts only after the device exists, so the device must have retried to be
		// accepted here.
		try (ServerSocket server = server(port); Socket peer = server.accept()) {
			assertEquals("attached " + endpoint, events.poll(10, TimeUnit.SECONDS));
			device.write("hello".getBytes());
			byte[] got = new byte[5];
			assertEquals(5, peer.getInputStream().readNBytes(got, 0, 5));
			assertArrayEquals("hello".getBytes(), got);
			peer.getOutputStream().write("world".getBytes());
			assertArrayEquals("world".getBytes(), device.read());

			device.close();
			// Close must end every thread the first device started, each within 5 s.
			assertEnded(own);

			// a second device, connected at once, hears the attach, sees the peer go away and closes
			before = new HashSet<>(Thread.getAllStackTraces().keySet());
			TcpDevice second = new TcpDevice(endpoint);
			own = newThreads(before);
			second.addConnectionListener(recorder);
			Socket peer2 = server.accept();
			assertEquals("attached " + endpoint, events.poll(5, TimeUnit.SECONDS));
			// Linger zero makes close send a reset, so the second device's read fails with
			// IOException instead of waiting.
			peer2.setSoLinger(true, 0);
			peer2.close();
			assertThrows(IOException.class, second::read);
			assertEquals("detached " + endpoint, events.poll(5, TimeUnit.SECONDS));
			second.close();
			assertEnded(own);
		}

		// a refused connection
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The server is closed by now, so this device only meets refused connections, and closing
		// it after 100 ms must still end its threads.
		TcpDevice refused = new TcpDevice(endpoint);
		own = newThreads(before);
		Thread.sleep(100);
		refused.close();
		assertEnded(own);
	}
}
