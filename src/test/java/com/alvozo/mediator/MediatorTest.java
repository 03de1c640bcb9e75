/*
 * Checks that each client name may bind a mediator only once, and that requestNewState succeeds
 * only when the assigned decision maker lets it. The decision maker reads other clients' states to
 * decide.
 */
package com.alvozo.mediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alvozo.mediator.exceptions.ClientAlreadyBoundException;
import com.alvozo.mediator.exceptions.NewStateDeniedException;
import com.alvozo.mediator.interfaces.IMediator;

class MediatorTest {

	@Test
	void decisionMakerGrantsAndDeniesStateChanges() throws Exception {
		// Both clients share the first argument "machine", which lets the shutter's decision maker
		// read the safe's door state.
		IMediator shutter = MediatorFactory.getMediator("machine", "shutter");
		IMediator safe = MediatorFactory.getMediator("machine", "safe");
		assertThrows(ClientAlreadyBoundException.class, () -> MediatorFactory.getMediator("machine", "safe"));
		// without a decision maker every request is denied
		assertThrows(NewStateDeniedException.class, () -> shutter.requestNewState("position", "OPEN"));

		// setNewState succeeds without a decision maker, while requestNewState above was denied.
		safe.setNewState("door", "OPEN");
		// the shutter may not open while the safe door is open
		shutter.assignDecisionMaker(new ADecisionMaker() {
			@Override
			public void validateStatusTransition(String clientId, List<String> clientIds, Serializable stateCategory,
					Serializable state) throws NewStateDeniedException {
				if ("OPEN".equals(state) && "OPEN".equals(currentStatusOf("safe", "door"))) {
					// assignData attaches "safe" to the exception, and getData reads it back
					// below.
					throw new NewStateDeniedException("safe door open").assignData("safe");
				}
			}
		});
		NewStateDeniedException denied = assertThrows(NewStateDeniedException.class,
				() -> shutter.requestNewState("position", "OPEN"));
		assertEquals("safe", denied.getData());
		safe.setNewState("door", "CLOSED");
		// With the door closed the check returns normally, so the request goes through without an
		// exception.
		shutter.requestNewState("position", "OPEN");
	}
}
