/*
 * Collects pending self-backend resolution work items in a bounded map held in a shared
 * AtomicReference, grouping them into sets keyed by the downstream/upstream account pair.
 * Producers call addWorkItem, which reads the current map, inserts the item and then rereads the
 * reference to detect a concurrent swap. A consumer drains everything at once with
 * getAllPendingWorkItems, which atomically replaces the map with a fresh empty one and returns the
 * old one, so it never has to lock against producers. The map's capacity is the configured number
 * of federation friend configurations, and each set is capped separately at the per-friend
 * outstanding limit.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationFriendAccountKeysPair;
import com.appdynamics.apm.federation.impl.MaxSelfBackendResolutionAttemptsBinding;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.federation.FederatedSelfBackendResolutionWorkItem;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.SharedBoundedConcurrentHashMap;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationSelfBackendResolutionContainer {

	private static final Logger							log									= LoggerFactory
			.getLogger(FederationSelfBackendResolutionContainer.class);

	static final int									MAX_NO_OF_ATTEMPTS_TO_AVOID_CONTENTION	= 10;

	private final Logger								repetitiveLogger;
	/**
	 * Injected rather than created here, so other holders of the same AtomicReference see every
	 * swap this container makes.
	 */
	private final	AtomicReference<SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>>>	pendingSelfBackEndResolutionsMapReference;
	private final	Integer								maxSelfBackendResolutionAttempts;
	private final	int								maxOutstandingSelfBackendResolutionsPerFriend;
	private final	int								maxFederationFriendConfigurationsPermitted;

	@Inject
	FederationSelfBackendResolutionContainer(
			@ApmRepetitiveLogger(ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER) Logger repetitiveLogger,
			FederationConfigurationService configurationService,
			AtomicReference<SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>>> pendingSelfBackEndResolutionsMapReference,
			@MaxSelfBackendResolutionAttemptsBinding Integer maxSelfBackendResolutionAttempts) {
		this.repetitiveLogger = repetitiveLogger;
		this.maxFederationFriendConfigurationsPermitted = configurationService.getMaxFederationFriendConfigurationsPermitted();
		this.maxOutstandingSelfBackendResolutionsPerFriend = configurationService
				.getMaxOutstandingSelfBackendResolutionsPerFriend();
		// Replaces whatever the injected reference held with a new empty map, so the container
		// always starts with no pending items.
		pendingSelfBackEndResolutionsMapReference
				.set(createSelfBackendResolutionsContainerMap(this.maxFederationFriendConfigurationsPermitted));
		this.pendingSelfBackEndResolutionsMapReference = pendingSelfBackEndResolutionsMapReference;
		this.maxSelfBackendResolutionAttempts = maxSelfBackendResolutionAttempts;
	}

	/**
	 * Swaps in a fresh empty map and hands back the previous one with all its pending work items.
	 */
	public Map<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> getAllPendingWorkItems() {
		SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackEndResolutionsNewMap = createSelfBackendResolutionsContainerMap(
				this.maxFederationFriendConfigurationsPermitted);
		// getAndSet makes the swap atomic, so an add that read the old map before this point is
		// caught by addWorkItem's second read and retried against the new map.
		SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackEndResolutionsOldMap = pendingSelfBackEndResolutionsMapReference
				.getAndSet(pendingSelfBackEndResolutionsNewMap);
		return pendingSelfBackEndResolutionsOldMap;
	}

	/**
	 * Returns true once an insertion attempt ran against a map that was still current afterwards,
	 * and false after maxSelfBackendResolutionAttempts swaps in a row. With a limit of 3 and swaps
	 * during the first two attempts, noOfRetries ends at 2 and the result is true. A limit of zero
	 * or less skips the loop entirely, so the method warns and returns false at once. After a
	 * retry the item may sit both in a drained map and in the current one.
	 */
	public boolean addWorkItem(FederatedSelfBackendResolutionWorkItem workitem) {
		boolean isWorkItemAdded = false;
		int noOfRetries = 0;
		while (noOfRetries < maxSelfBackendResolutionAttempts) {
			SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackEndResolutionsOldMap = getPendingSelfBackEndResolutionsMap();
			addWorkItemToMap(workitem, pendingSelfBackEndResolutionsOldMap);
			// If the map was swapped out meanwhile, the item may have landed in an already drained map, so retry
			SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackEndResolutionsNewMap = getPendingSelfBackEndResolutionsMap();
			if (pendingSelfBackEndResolutionsOldMap == pendingSelfBackEndResolutionsNewMap) {
				isWorkItemAdded = true;
				break;
			}
			noOfRetries++;
			if (log.isDebugEnabled()) {
				log.debug(
						"Possible contention detected with workitems map - Will re-attempt - Retry count: " + noOfRetries
								+ ", Workitem details: " + workitem);
			}
		}
		if (noOfRetries >= maxSelfBackendResolutionAttempts) {
			repetitiveLogger.warn(ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER.getMarker(),
					"Extremely high contention to resolve federation backends - Workitem details: " + workitem);
			return false;
		}
		return isWorkItemAdded;
	}

	@VisibleForTesting
	SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> getPendingSelfBackEndResolutionsMap() {
		return pendingSelfBackEndResolutionsMapReference.get();
	}

	private void addWorkItemToMap(FederatedSelfBackendResolutionWorkItem workitem,
			SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> pendingSelfBackEndResolutionsMap) {
		FederationFriendAccountKeysPair federatedFriendAccountsPairKey = new FederationFriendAccountKeysPair(
				workitem.getDownstreamAcctGuid(), workitem.getUpstreamAcctGuid());

		Set<FederatedSelfBackendResolutionWorkItem> workItemsSet = pendingSelfBackEndResolutionsMap
				.get(federatedFriendAccountsPairKey);
		// Items for the same downstream/upstream pair share one set. With a per-friend limit of
		// 100, a set already holding 100 items causes the new item to be logged and dropped, while
		// a set holding 99 lets it in.
		if ((workItemsSet != null)
				&& (workItemsSet.size() >= maxOutstandingSelfBackendResolutionsPerFriend)) {
			repetitiveLogger.warn(ApmMarker.FEDERATION_SELF_BACKEND_RESOLUTION_CONTAINER.getMarker(),
					"Ignoring Self pending backend resolution request -  Max limit reached - Backend Resolution details: "
							+ workitem);
			return;
		}

		// computeIfAbsent creates a concurrent key set the first time a pair is seen, so parallel
		// producers can add to the same set without extra locking. Whether a new key is accepted
		// once the map is full is left to the bounds policy given at creation.
		pendingSelfBackEndResolutionsMap.computeIfAbsent(federatedFriendAccountsPairKey,
				(key) -> ConcurrentHashMap.newKeySet()).add(workitem);
	}

	private SharedBoundedConcurrentHashMap<FederationFriendAccountKeysPair, Set<FederatedSelfBackendResolutionWorkItem>> createSelfBackendResolutionsContainerMap(
			int maxFederationFriendConfigurationsPermitted) {
		return new SharedBoundedConcurrentHashMap<>(maxFederationFriendConfigurationsPermitted,
				BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
	}
}
