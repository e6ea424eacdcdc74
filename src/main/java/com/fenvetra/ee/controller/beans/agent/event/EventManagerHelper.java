/*
 * Builds EventInternal objects for policy actions: the start and close of a run book execution,
 * and an adjudication of an action. Each builder fills in the type, summary, triggering event and
 * current clock time. It then assembles correlation keys, each a one-element set of strings, that
 * tie the event to its parent event or RSD, the execution GUID, the policy and, for close events,
 * the operation. Only the close builder reads persistence, fetching a node through the caller's
 * EntityManager to name it in the summary. The class keeps no state besides one constant key.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.action.OperationNameHelper;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;

/*
 *  Helper methods for creating events
 *
 */
@Singleton
public class EventManagerHelper {

	/**
	 * Key under which the run book event details record the isRemote flag as the string "true" or
	 * "false".
	 */
	private static final String REMOTE_PROPERTY_NAME = "remote";

	/*
	 * Run book creation and close events.
	 */

	EventInternal createRunBookEvent(String executionGuid, EntityType affectedEntityType, long affectedEntityId,
			String eventSummary, long triggeringEventId, EventType eventType, String triggerType, long policyId,
			NotificationSeverity notificationSeverity, long applicationId, Optional<Boolean> isRemote) {
		// Both isRemote and triggerType must be non-null, since isPresent and equals are called on
		// them directly; the application is added as an affected entity before the caller's
		// entity.
		EventInternal event = new EventInternal();
		event.setGuid(executionGuid);
		event.setEventType(eventType);
		event.addAffectedEntity(EntityType.APPLICATION, applicationId);
		event.addAffectedEntity(affectedEntityType, affectedEntityId);
		event.setEventSummary(eventSummary);
		event.setSeverity(notificationSeverity);

		// An empty Optional leaves event details unset, while Optional.of(false) still yields the
		// map {remote=false}.
		if (isRemote.isPresent()) { // create the remote attribute if its present
			Map<String, String> eventDetails = new HashMap<String, String>(1);
			eventDetails.put(REMOTE_PROPERTY_NAME, isRemote.get().toString());
			event.setEventDetails(eventDetails);
		}

		EntityDefinition triggeredEntity = new EntityDefinition();
		triggeredEntity.setEntityType(EntityType.EVENT);
		triggeredEntity.setEntityId(triggeringEventId);
		event.setTriggeredEntity(triggeredEntity);
		event.setEventTime(ClockUtils.getCurrentTime());

		Map<EventCorrelationType, Set<String>> correlationKeys = new HashMap<>();
		// A trigger type other than these two exact strings adds no parent key. For
		// "TRIGGER_TYPE_RSD" the triggeringEventId value is stored as the RSD id, so 42 gives
		// PARENT_RSD_ID {"42"}.
		if (triggerType.equals("TRIGGER_TYPE_EVENT")) {
			correlationKeys.put(EventCorrelationType.PARENT_EVENT_ID,
					Collections.singleton(String.valueOf(triggeringEventId)));
		} else if (triggerType.equals("TRIGGER_TYPE_RSD")) {
			correlationKeys.put(EventCorrelationType.PARENT_RSD_ID,
					Collections.singleton(String.valueOf(triggeringEventId)));
		}
		// Execution GUID and policy id are added for every trigger type; policyId 5 is stored as
		// the string "5".
		correlationKeys.put(EventCorrelationType.ACTION_EXECUTION_GUID, Collections.singleton(executionGuid));
		correlationKeys.put(EventCorrelationType.POLICY_ID, Collections.singleton(String.valueOf(policyId)));
		event.setCorrelationKeys(correlationKeys);
		return event;
	}

	EventInternal createRunBookCloseEvent(String guid, long nodeId, String opertionName, long triggeringEventId, EventType eventType,
			long opId, long triggeringRSDId, long policyId, long applicationId, EntityManager entityManager) {
		// The affected entity is always the application component node, and the summary and parent
		// key are derived here rather than passed in.
		EventInternal event = new EventInternal();
		event.setGuid(guid);
		event.setEventType(eventType);
		event.addAffectedEntity(EntityType.APPLICATION, applicationId);
		event.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, nodeId);
		// A missing node is not an error; the summary then omits the node name and ends in "is
		// finished."
		ApplicationComponentNodeEntity node = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);
		if (node == null) {
			event.setEventSummary("Action " + OperationNameHelper.getDisplayName(opertionName) + " is finished.");
		} else {
			event.setEventSummary("Action " + OperationNameHelper.getDisplayName(opertionName) + " is finished on node: "
					+ node.getName());
		}

		EntityDefinition triggeredEntity = new EntityDefinition();
		triggeredEntity.setEntityType(EntityType.EVENT);
		triggeredEntity.setEntityId(triggeringEventId);
		event.setTriggeredEntity(triggeredEntity);
		event.setEventTime(ClockUtils.getCurrentTime());

		Map<EventCorrelationType, Set<String>> correlationKeys = new HashMap<>();
		// A zero triggeringEventId marks an RSD-triggered action: 0 with triggeringRSDId 42 gives
		// PARENT_RSD_ID {"42"}, while any nonzero event id causes triggeringRSDId to be ignored.
		// The triggered entity above is still EVENT with id 0 in that case.
		if (triggeringEventId != 0) {
			correlationKeys.put(EventCorrelationType.PARENT_EVENT_ID,
					Collections.singleton(String.valueOf(triggeringEventId)));
		} else {
			correlationKeys.put(EventCorrelationType.PARENT_RSD_ID,
					Collections.singleton(String.valueOf(triggeringRSDId)));
		}
		correlationKeys.put(EventCorrelationType.ACTION_EXECUTION_GUID, Collections.singleton(guid));
		// Only close events carry the operation id key.
		correlationKeys.put(EventCorrelationType.OPERATION_ID, Collections.singleton(String.valueOf(opId)));
		correlationKeys.put(EventCorrelationType.POLICY_ID, Collections.singleton(String.valueOf(policyId)));
		event.setCorrelationKeys(correlationKeys);
		return event;
	}

	/*
	 * Adjudication event creation
	 */
	EventInternal createAdjudicationEvent(long actionId, long triggeringEventId, EventType eventType, String triggerType) {
		// Gets a fresh random GUID and sets no affected entities, severity or details; actionId 7
		// and triggeringEventId 15 give the summary "Action done/cancelled 7 for event 15".
		EventInternal event = new EventInternal();
		event.setGuid(UUID.randomUUID().toString());
		event.setEventType(eventType);
		event.setEventSummary("Action done/cancelled " + actionId + " for event " + triggeringEventId);

		EntityDefinition triggeredEntity = new EntityDefinition();
		triggeredEntity.setEntityType(EntityType.EVENT);
		triggeredEntity.setEntityId(triggeringEventId);
		event.setTriggeredEntity(triggeredEntity);
		event.setEventTime(ClockUtils.getCurrentTime());

		Map<EventCorrelationType, Set<String>> correlationKeys = new HashMap<>();
		// Follows the same trigger type rule as the run book event, but uses the
		// ADJUCATION_EVENT_ID or ADJUCATION_RSD_ID keys; triggerType must be non-null.
		if (triggerType.equals("TRIGGER_TYPE_EVENT")) {
			correlationKeys.put(EventCorrelationType.ADJUCATION_EVENT_ID,
					Collections.singleton(String.valueOf(triggeringEventId)));
		} else if (triggerType.equals("TRIGGER_TYPE_RSD")) {
			correlationKeys.put(EventCorrelationType.ADJUCATION_RSD_ID,
					Collections.singleton(String.valueOf(triggeringEventId)));
		}
		correlationKeys.put(EventCorrelationType.ACTION_ID, Collections.singleton(String.valueOf(actionId)));
		event.setCorrelationKeys(correlationKeys);
		return event;
	}

}
