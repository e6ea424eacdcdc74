package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.alerting.healthrules.metadata.AffectedEntityPolicy;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ejb.Local;

/**
 * Local view that adds internal creation and purge calls to IEventManager and also receives config
 * object notifications.
 */
@Local
public interface IEventManagerInternal extends IEventManager, IConfigObjectListener {

	public long createEventInternal(EventOwner eventOwner, EventInternal event) throws ServerException;

	/**
	 * Returns the built event rather than an id, so the caller decides how it is stored.
	 */
	public EventInternal createHealthRuleViolationEvent(EventType eventType, long applicationId,
			PolicyTemplate policyTemplate, EntityDefinition entity, AffectedEntityPolicy affectedEntityPolicy,
			HealthRuleEvalResult evalResult, PerformanceState severity, String eventSummary, String eventDetail)
			throws ServerException;

	/**
	 * Create discovery event in BT detection
	 * 
	 * @param entity
	 */
	public void createDiscoveryEvent(APersistentObject entity) throws ServerException;

	/**
	 * Create runbook/action triggered event in policy trigger
	 * 
	 * @param executionGuid
	 * @param affectedEntityType
	 * @param affectedEntityId
	 * @param eventSummary
	 * @param triggeringEventId
	 */
	public void createRunBookEvent(EventOwner eventOwner, String executionGuid, EntityType affectedEntityType,
			long affectedEntityId, String eventSummary, String eventDetails, long triggeringEventId, EventType type, String triggerType,
			long policyId, NotificationSeverity severity, long applicationId, Optional<Boolean> isRemote) throws ServerException;

	/**
	 * Create runbook/action close events in operation end
	 * 
	 * @param guid
	 * @param nodeId
	 * @param opertionName
	 * @param triggeringEventId
	 * @param opId
	 * @param triggeringRsdId
	 * @param policyId
	 */
	public void createRunBookCloseEvent(EventOwner eventOwner, String guid, long nodeId, String opertionName, long triggeringEventId,
			EventType eventType, long opId, long triggeringRsdId, long policyId, long applicationId) throws ServerException;

	/**
	 * Get event summary for the provided list of event ids.
	 * 
	 * @param eventOwner
	 * @param eventIds
	 *            list of eventIds
	 * @throws ServerException
	 */
	Collection<EventSummary> getEventSummariesInternal(EventOwner eventOwner, Iterable<Long> eventIds)
			throws ServerException;

	/**
	 * Create event when adjudication to be done for an action
	 * 
	 * @param actionId
	 * @param triggeringEventId
	 * @param eventType
	 */
	public void createAdjudicationEvent(EventOwner eventOwner, long actionId, long triggeringEventId, EventType eventType, String triggerType)
			throws ServerException;

	EventSummary[] getEventSummariesNoAuth(EventOwner eventOwner, EventQueryScope scope) throws ServerException;

	EventSummary[] getEventSummariesWithPropertiesNoAuth(EventOwner eventOwner, EventQueryScope scope)
			throws ServerException;

	/**
	 * Owner ids are grouped by entity type, so one call can cover several types.
	 */
	public void purgeEvents(EventOwner eventOwner, Map<EntityType, List<Long>> event_owner_id,
			boolean staleEventsBeforeRegular) throws ServerException;

	/**
	 * Returns an updated EventSummary with details set.
	 * @param summary an EventSummary
	 * @param eventOwner
	 */
	EventSummary populateEventSummaryWithDetails(EventSummary summary, EventOwner eventOwner) throws ServerException;
}
