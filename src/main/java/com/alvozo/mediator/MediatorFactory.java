package com.alvozo.mediator;

import com.alvozo.mediator.exceptions.ClientAlreadyBoundException;
import com.alvozo.mediator.exceptions.ClientNotSupportedException;
import com.alvozo.mediator.exceptions.InvalidArgumentException;
import com.alvozo.mediator.exceptions.MediatorException;
import com.alvozo.mediator.exceptions.NewStateDeniedException;
import com.alvozo.mediator.interfaces.IDecisionMaker;
import com.alvozo.mediator.interfaces.IMediator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory to generate a mediator to coordinate several systems
 */
public final class MediatorFactory {

	/**
	 * Mediators keyed by mediatorId, guarded by mapAccess. Nothing shown here ever removes an
	 * entry.
	 */
	private final static Map<String, Mediator> mediatorMap = new HashMap<>();

	private static final Object mapAccess = new Object();

	private MediatorFactory() {
		// private constructor to avoid instances of this class
		// -> class just used to provide static method getMediator(...)
	}

	/**
	 * Method to get mediator to be able to coordinate clients with
	 * 
	 * @param mediatorId	String value identifying concerned mediator
	 * @param clientId String value for reporting newly to mediator
	 * @return mediator instance defining concerned mediator
	 *         NOTE: You may not have created any mediator instance for this id before, in that case a new will be created.
	 * @throws ClientAlreadyBoundException	If client with specified id is already bound to concerned mediator
	 */
	public static final IMediator getMediator(final String mediatorId, final String clientId) throws InvalidArgumentException, ClientAlreadyBoundException {
		if (mediatorId == null) {
			throw new InvalidArgumentException("mediatorId must not be null");
		}
		if (clientId == null) {
			throw new InvalidArgumentException("clientId must not be null");
		}

		Mediator mediator = null;
		// Lookup and creation share one lock, so two callers asking for the same new id get the
		// same Mediator.
		synchronized (mapAccess) {
			if (mediatorMap.containsKey(mediatorId)) {
				mediator = mediatorMap.get(mediatorId);
			}

			if (mediator == null) {
				mediator = new Mediator(mediatorId);
				mediatorMap.put(mediatorId, mediator);
			}
		}
		// Registration happens outside the factory lock. A second request for the same clientId on
		// the same mediatorId throws ClientAlreadyBoundException.
		return mediator.getRegisteredClientMediator(clientId);
	}

	/**
	 * Initial DecisionMaker which denies all requests!
	 */
	private static final IDecisionMaker InitialDecisionMaker = new IDecisionMaker() {

		// Ignores published states. Nothing is recorded here, because Mediator keeps its own
		// history for later decision makers.
		public void setNewState(final String clientId, final Serializable stateCategory, final Serializable state) {
			// do nothing
		}

		// Every request is denied while this is the only decision maker. It is removed on the
		// first assignDecisionMaker.
		public void requestNewState(final String clientId, final List<String> clientIds, final Serializable stateCategory, final Serializable state) {
			throw new NewStateDeniedException("state transition has been denied by InitialDecisionMaker");
		}
	};

	/**
	 * Inner class defining one mediator with defined mediator id
	 * method of this class a just called by instances of inner class Mediator
	 */
	private final static class Mediator {

		/**
		 * Starts with InitialDecisionMaker. All members below are guarded by memberAccess.
		 */
		private final List<IDecisionMaker> decisionMakers = new ArrayList<>();
		private final Map<String, IMediator> clientMap = new HashMap<>();
		/**
		 * Replaced on each registration, never mutated. Decision makers receive an unmodifiable
		 * snapshot, so a list they hold does not change later.
		 */
		private List<String> currentClientsList = new ArrayList<>();
		/**
		 * Last state per client and category, replayed to each decision maker assigned afterwards.
		 */
		private final Map<String, Map<Serializable, Serializable>> statusHistory = new HashMap<>();

		private final Object memberAccess = new Object();
		private final String mediatorId;

		/**
		 * Requests are denied from creation until the first decision maker is assigned.
		 */
		private Mediator(final String mediatorId) {
			this.mediatorId = mediatorId;
			// add initial decision maker which denies transition until decision makers are assigned to mediator
			decisionMakers.add(InitialDecisionMaker);
		}

		/**
		 * Method to get registered client mediator instance bound to this mediator. IMediator may be requested for one client only!
		 * 
		 * @param clientId Client Id to identify concerned client mediator
		 * @return Instance of IMediator for this client
		 * @throws InvalidArgumentException		If clientId is null
		 * @throws ClientAlreadyBoundException	If client with specified id is already bound to this mediator
		 */
		private IMediator getRegisteredClientMediator(final String clientId) throws InvalidArgumentException, ClientAlreadyBoundException {
			if (clientId == null) {
				throw new InvalidArgumentException("clientId must not be null");
			}

			final IMediator client;
			synchronized (memberAccess) {
				// Each clientId may be bound only once per mediator. The returned IMediator is its
				// only handle.
				if (clientMap.containsKey(clientId)) {
					throw new ClientAlreadyBoundException("client = " + clientId + " already bound to mediator with Id = " + mediatorId);
				}

				// create new client instance - define registered mediator for client
				client = new IMediator() {

					public void setNewState(final Serializable stateCategory, final Serializable state) {
						// The clientId is captured here, so a client can only publish or request
						// in its own name.
						Mediator.this.setNewStatus(clientId, stateCategory, state);
					}

					public void requestNewState(final Serializable stateCategory, final Serializable state) {
						Mediator.this.requestNewState(clientId, stateCategory, state);
					}

					public String clientId() {
						return clientId;
					}

					public void assignDecisionMaker(final IDecisionMaker decisionMaker) {
						Mediator.this.assignDecisionMaker(decisionMaker);
					}

					/*
					 * (non-Javadoc)
					 * @see java.lang.Object#toString()
					 */
					@Override
					public String toString() {
						return "Mediator[id=" + Mediator.this.mediatorId + ", clientId=" + clientId + "]";
					}

				};
				clientMap.put(clientId, client);

				// recreate unmodifiable list for decision makers
				final List<String> clientIds = new ArrayList<>();
				clientIds.addAll(clientMap.keySet());
				// Built from HashMap keys, so the order of client ids is unspecified.
				currentClientsList = Collections.unmodifiableList(clientIds);
			}
			return client;
		}

		/**
		 * Method to assign decision maker to concerned mediator <br>
		 * NOTE: If decision maker is assigned, it will be informed about all previous state transitions of sub clients connected to mediator
		 * 
		 * @param decisionMaker	New decision maker to be added to mediator
		 * @throws InvalidArgumentException If  decisionMaker is null
		 */
		private void assignDecisionMaker(final IDecisionMaker decisionMaker) throws InvalidArgumentException {
			if (decisionMaker == null) {
				throw new InvalidArgumentException("decisionMaker must not be null");
			}

			synchronized (memberAccess) {
				// remove initial denying decision maker
				decisionMakers.remove(InitialDecisionMaker);

				// check if decision maker is already assigned
				for (final IDecisionMaker maker : decisionMakers) {
					// Compared by identity, not equals, so two equal but distinct instances can
					// both be assigned.
					if (maker == decisionMaker) {
						throw new InvalidArgumentException("DecisionMaker already assigned");
					}
				}

				// inform new decision maker about prior status updates
				for (final String clientId : statusHistory.keySet()) {
					final Map<Serializable, Serializable> statesOfClient = statusHistory.get(clientId);
					if (statesOfClient != null) {
						for (final Serializable stateCategory : statesOfClient.keySet()) {
							try {
								// History is replayed before the maker joins the list, so it knows
								// past states before its first request. A failure skips only that
								// one state.
								decisionMaker.setNewState(clientId, stateCategory, statesOfClient.get(stateCategory));
							} catch (final Exception ignore) {
								// Do not report this exception as it simply means that client is not supported or invalid arguments are detected
							}
						}
					}
				}
				// add new assigned decisionMaker to list
				decisionMakers.add(decisionMaker);
			}
		}

		private void requestNewState(final String clientId, final Serializable stateCategory, final Serializable state) {
			if (clientId == null) {
				throw new InvalidArgumentException("clientId must not be null");
			}
			if (stateCategory == null) {
				throw new InvalidArgumentException("stateCategory must not be null");
			}

			synchronized (memberAccess) {
				// Makers are asked in assignment order while memberAccess is held. The first
				// denial stops the loop, and later makers are not asked.
				for (final IDecisionMaker decisionMaker : decisionMakers) {
					try {
						// Any other exception from a decision maker counts as a denial. Only its
						// message is kept, not its cause.
						decisionMaker.requestNewState(clientId, currentClientsList, stateCategory, state);
					} catch (final NewStateDeniedException deniedException) {
						// if any assigned decisionMaker denies currently requested status transition then the request
						// is denied!
						throw deniedException;
					} catch (final Exception other) {
						// to keep our mediator robust, let's threat any exception that decision makers throws
						// as request is denied.
						throw new NewStateDeniedException("State transition denied as decisionMaker throwed unexpected exception: " + other.getMessage());
					}
				}

				// transition has not been denied by any decision maker
				// -> allowed
			}

		}

		/**
		 * History is updated before decision makers are informed and stays updated even if they
		 * throw. Every maker is called, and only the first failure reaches the client.
		 */
		private void setNewStatus(final String clientId, final Serializable stateCategory, final Serializable state) {
			// just an additional protection of parameters, although they should have already been checked
			if (clientId == null) {
				throw new InvalidArgumentException("clientId must not be null");
			}
			if (stateCategory == null) {
				throw new InvalidArgumentException("statusCategory must not be null");
			}

			synchronized (memberAccess) {
				// add current status to status history of client.
				// the history will be used to inform decision makers assigned later
				Map<Serializable, Serializable> statesOfClient = statusHistory.get(clientId);
				if (statesOfClient == null) {
					statesOfClient = new HashMap<>();
					statusHistory.put(clientId, statesOfClient);
				}
				statesOfClient.put(stateCategory, state);

				// inform decision maker(s) of this mediator
				MediatorException firstReportableException = null;
				// Decision makers run while memberAccess is held, so calls to this mediator from
				// other threads wait until they return.
				for (final IDecisionMaker decisionMaker : decisionMakers) {
					try {
						decisionMaker.setNewState(clientId, stateCategory, state);
					} catch (final ClientNotSupportedException ccNotSupported) {
						// If any decision maker detects a client not supported, then we report this
						// back to the client if not already another reportable issue has been detected
						if (firstReportableException == null) {
							firstReportableException = ccNotSupported;
						}
					} catch (final InvalidArgumentException invalidArgumentException) {
						// If any decision maker detects invalid arguments, then we also report this
						// back to the client if not already another reportable issue has been detected
						if (firstReportableException == null) {
							firstReportableException = invalidArgumentException;
						}
					} catch (final Exception notInterestedBySetExceptions) {
						// any other exception of a decision maker is converted to generic MediatorException
						if (firstReportableException == null) {
							final String reason = "DecisionMaker throwed unexpected exception: " + notInterestedBySetExceptions.getMessage();
							firstReportableException = new MediatorException(reason, notInterestedBySetExceptions);
						}
					}
				}

				// determine if we have to report any exception to client.
				if (firstReportableException != null) {
					// The object thrown is always the first one recorded. These branches only
					// narrow its static type.
					if (firstReportableException instanceof ClientNotSupportedException) {
						throw (ClientNotSupportedException) firstReportableException;
					}
					if (firstReportableException instanceof InvalidArgumentException) {
						throw (InvalidArgumentException) firstReportableException;
					}
					throw firstReportableException;
				}
			}
		}
	}
}
