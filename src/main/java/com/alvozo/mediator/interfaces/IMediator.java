package com.alvozo.mediator.interfaces;

import com.alvozo.mediator.exceptions.InvalidArgumentException;
import com.alvozo.mediator.exceptions.NewStateDeniedException;

import java.io.Serializable;

/**
 * Public interface for every client of one mediator.
 */
public interface IMediator {

	/**
	 * The id given to MediatorFactory.getMediator when this instance was created. Every call made
	 * through the instance acts for this id. In that factory, requestNewState only asks decision
	 * makers and records nothing, so an approved state must still be published with setNewState
	 * before decision makers assigned later can see it.
	 */
	String clientId();

	/**
	 * Method to assign a decision maker to concerned mediator. By assigning, the new decision maker immediately will receive all states
	 * previously published by clients of this mediator.
	 * <br>NOTE: To be aware of all past state transitions to be able to make a proper decision,
	 * it's necessary to assign one and only one decision maker as early as possible!
	 * <br>A decisionMaker which receives ClientNotSupportedExceptions or InvalidArgumentExceptions will not remove published state transition.
	 * Once assignDecisionMaker is called, for each previously published state transition this exceptions will be ignored.
	 * 
	 * @param decisionMaker	New decision maker to be added to mediator
	 * @throws InvalidArgumentException If  decisionMaker is null
	 */
	void assignDecisionMaker(IDecisionMaker decisionMaker) throws InvalidArgumentException;

	/**
	 * Set method to publish local states
	 * <br>NOTE: This method will be called in any case. NOT just if newState is different than current state!
	 * 
	 * @param stateCategory		Specification of concerned category of status
	 * @param state				New state of concerned category
	 * @throws InvalidArgumentException if stateCategory is null
	 */
	void setNewState(	Serializable stateCategory,
						Serializable state) throws InvalidArgumentException;

	/**
	 * Request method to determine if published state transition is allowed.
	 * <br>NOTE: This method will be called in any case. NOT just if newState is different than current state!
	 * @param stateCategory		Specification of concerned category of status
	 * @param state				New state which must be considered
	 * @throws InvalidArgumentException if stateCategory is null
	 * @throws NewStateDeniedException if requested state transition has been denied
	 */
	void requestNewState(	Serializable stateCategory,
							Serializable state) throws InvalidArgumentException, NewStateDeniedException;

}
