package com.alvozo.mediator.interfaces;

import com.alvozo.mediator.exceptions.ClientNotSupportedException;
import com.alvozo.mediator.exceptions.InvalidArgumentException;
import com.alvozo.mediator.exceptions.NewStateDeniedException;

import java.io.Serializable;
import java.util.List;

/**
 * Interface to express a listener of one mediator!
 */
public interface IDecisionMaker {

	/**
	 * Notification of status change
	 * <br>NOTE: This method will be called in any case. NOT just if newState is different than current state!
	 * 
	 * @param clientId			ClientId of updating client
	 * @param stateCategory		Specification of concerned category of status
	 * @param state				New state of client of concerned category
	 * @throws ClientNotSupportedException If  clientId does not belong to known client connected to mediator
	 * @throws InvalidArgumentException	If  clientId or stateCategory is null
	 */
	void setNewState(	String clientId,
						Serializable stateCategory,
						Serializable state) throws ClientNotSupportedException, InvalidArgumentException;

	/**
	 * Request for publication of new state. Confirmation must be requested by throwing or not throwing NewStateDeniedException.
	 * <br>NOTE: This method will be called in any case. NOT just if newState is different than current state!
	 * @param clientId			Client Id of requesting client
	 * @param clientIds		List of connected clients
	 * @param stateCategory		Specification of concerned category of status
	 * @param state				New state which must be considered
	 * @throws ClientNotSupportedException If  clientId does not belong to known client connected to mediator
	 * @throws NewStateDeniedException	If state transition has to be denied
	 * @throws InvalidArgumentException	If  clientId or stateCategory is null
	 */
	void requestNewState(	String clientId,
							List<String> clientIds,
							Serializable stateCategory,
							Serializable state) throws ClientNotSupportedException, NewStateDeniedException, InvalidArgumentException;

}
