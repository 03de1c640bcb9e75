package com.alvozo.jdd.selv5.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.exceptions.JddIoException;

class MessageTest {

	private static final Logger LOG = Logger.getLogger("test");

	@Test
	void secondMessageOfOneReadIsParsedAtItsOffset() throws Exception {
		byte[] read = {
				// response seq 7, class 3, object 0x3D, method 1: OK, boolean true, more segments
				(byte) 0x82, 7, 3, 0x3D, 1, 4, 0, 7, 1,
				// response seq 8: status WRONG_OBJECT_ID
				2, 8, 3, 0x3E, 1, 2, 3,
				// event: class 2, object 0x0E, method 1, time 10000, boolean true
				3, 0, 2, 0x0E, 1, 8, 0, 0x10, 0x27, 0, 0, 7, 1 };
		ResponseMessage first = new ResponseMessage(read, 0, 9, LOG);
		assertFalse(first.isLastSegment());
		assertTrue(first.readBoolean());

		ResponseMessage second = new ResponseMessage(read, 9, 7, LOG);
		assertEquals(8, second.getSequenceNumber());
		assertTrue(second.isLastSegment());
		assertThrows(JddIoException.class, second::checkResponseStatus);

		EventMessage event = new EventMessage(read, 16, 13, LOG);
		assertEquals(0x0E, event.getObjectId());
		assertEquals(10000, event.getEventTime());
		assertTrue(event.readBoolean());
		// a board up for more than 24.8 days: the time's highest byte is 0x80
		byte[] late = { 3, 0, 2, 0x0E, 1, 8, 0, 0, 0, 0, (byte) 0x80, 7, 1 };
		assertEquals(0x80000000L, new EventMessage(late, 0, 13, LOG).getEventTime());
	}
}
