package com.alvozo.mediator;

import com.alvozo.mediator.exceptions.ClientNotSupportedException;
import com.alvozo.mediator.exceptions.InvalidArgumentException;
import com.alvozo.mediator.exceptions.NewStateDeniedException;
import com.alvozo.mediator.interfaces.IDecisionMaker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for decision makers
 */
public abstract class ADecisionMaker implements IDecisionMaker {

	/**
	 * Last state per client and category. Only setNewState writes here; requestNewState never
	 * does. Guarded by mapAccess.
	 */
	private final Map<String, Map<Serializable, Serializable>> currentStateMap = new HashMap<>();
	private final Object mapAccess = new Object();

	public final void setNewState(	final String clientId,
									final Serializable stateCategory,
									final Serializable state) throws InvalidArgumentException {
		if (clientId == null) {
			throw new InvalidArgumentException("clientId must not be null");
		}
		if (stateCategory == null) {
			throw new InvalidArgumentException("stateCategory must not be null");
		}

		synchronized (mapAccess) {
			// A client's inner map is created on its first setNewState and is never removed.
			if (!currentStateMap.containsKey(clientId)) {
				currentStateMap.put(clientId, new HashMap<Serializable, Serializable>());
			}
			currentStateMap.get(clientId).put(stateCategory, state);
		}
	}

	public final void requestNewState(	final String clientId,
										final List<String> clientIds,
										final Serializable stateCategory,
										final Serializable state) throws ClientNotSupportedException, NewStateDeniedException, InvalidArgumentException {
		if (clientId == null) {
			throw new InvalidArgumentException("clientId must not be null");
		}
		if (stateCategory == null) {
			throw new InvalidArgumentException("stateCategory must not be null");
		}

		// Validation runs under the same lock as setNewState. A subclass that reads
		// currentStatusOf from inside it therefore sees no half-applied update.
		synchronized (mapAccess) {
			validateStatusTransition(clientId, clientIds, stateCategory, state);
		}
	}

	/**
	 * Method to be overriden in subclasses. Implement validation of status
	 * transition. Throw NewStateDeniedException if transition is not valid
	 * 
	 * @param clientId			ClientId of requesting client
	 * @param clientIds			List of connected clients
	 * @param stateCategory		Specification of concerned category of status
	 * @param state				New state which must be considered
	 * @throws NewStateDeniedException	If state transition has to be denied
	 */
	public abstract void validateStatusTransition(	final String clientId,
													final List<String> clientIds,
													final Serializable stateCategory,
													final Serializable state) throws NewStateDeniedException;

	/**
	 * Returns null for a null argument, an unknown client, an unknown category, or a state stored
	 * as null. Callers cannot tell these cases apart.
	 */
	public final Serializable currentStatusOf(final String clientId, final Serializable stateCategory) {
		if (clientId == null || stateCategory == null) {
			return null;
		}

		final Serializable currentState;
		synchronized (mapAccess) {
			final Map<Serializable, Serializable> statesOfClient = currentStateMap.get(clientId);
			if (statesOfClient == null) {
				return null;
			}
			currentState = statesOfClient.get(stateCategory);
		}
		return currentState;
	}

}
