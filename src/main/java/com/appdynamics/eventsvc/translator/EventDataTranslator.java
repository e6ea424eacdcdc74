/*
 * Converts events in both directions between the controller bean EventInternal and the
 * event-service DTO EventDataPoint. toEventServiceDTO flattens maps and sets into lists of
 * name/value pairs, related entities and correlated keys, and writes enums as their constant
 * names. fromEventServiceDTO rebuilds the maps and sets from those lists and parses the names back
 * into enums. User comments in both directions go through UserCommentTranslator. The class holds
 * no state apart from its static logger, so one instance can serve any number of calls.
 */
package com.appdynamics.eventsvc.translator;

import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.shared.EventServiceDTOTranslationException;
import com.appdynamics.eventsvc.util.EventServiceDTOTranslator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type parameters are bounded, but both methods work on the base types EventDataPoint and
 * EventInternal directly.
 */
public class EventDataTranslator<T extends EventDataPoint, E extends EventInternal> implements EventServiceDTOTranslator<T, E> {

	private static final Logger log = LoggerFactory.getLogger(EventDataTranslator.class);

	@Override
	public EventDataPoint toEventServiceDTO(EventInternal event) {
		// The guard skips building the concatenated message when debug logging is off.
		if (log.isDebugEnabled())
			log.debug("Creating new JSON POJO for EventData id : " + event.getId());
		EventDataPoint eventDataPoint = new EventDataPoint();
		eventDataPoint.setId(event.getId());
		eventDataPoint.setTimestampMsec(event.getEventTime());
		eventDataPoint.setArchived(event.isArchived());
		// A zero event time counts as unset, so the pickup timestamp falls back to the current
		// wall-clock time.
		eventDataPoint.setPickupTimestamp(
				(event.getEventTime() != 0) ? event.getEventTime() : System.currentTimeMillis());
		// add event details
		List<EventDataPoint.NameValuePair<String>> eventDetails =
				new ArrayList<>(event.getEventDetails() != null ? event.getEventDetails().size() : 0);
		if (event.getEventDetails() != null) {
			for (Map.Entry<String, String> entry : event.getEventDetails().entrySet()) {
				EventDataPoint.NameValuePair<String> nvp = new EventDataPoint.NameValuePair<>();
				nvp.setName(entry.getKey());
				nvp.setValue(entry.getValue());
				eventDetails.add(nvp);
			}
		}
		eventDataPoint.setEventDetails(eventDetails);
		// add properties
		List<EventDataPoint.NameValuePair<Long>> numericProperties = new ArrayList<>();
		List<EventDataPoint.NameValuePair<String>> textProperties = new ArrayList<>();
		// Properties are split by runtime type: Long values become numeric pairs. Every other
		// non-null value is cast to String, so the map is expected to hold only Long or String
		// values.
		for (Map.Entry<String, Object> entry : event.getEventProperties().entrySet()) {
			String key = entry.getKey();
			// Entries with a null key are dropped entirely, not stored as nameless pairs.
			if (key == null)
				continue;
			Object value = entry.getValue();
			if (value instanceof Long) {
				EventDataPoint.NameValuePair<Long> nvp = new EventDataPoint.NameValuePair<>();
				nvp.setName(entry.getKey());
				nvp.setValue((Long) value);
				numericProperties.add(nvp);
			} else {
				EventDataPoint.NameValuePair<String> nvp = new EventDataPoint.NameValuePair<>();
				nvp.setName(entry.getKey());
				// A null value still produces a text pair, with only the name set.
				if (value != null) {
					nvp.setValue((String) entry.getValue());
				}
				textProperties.add(nvp);
			}
		}
		eventDataPoint.setNumericProperties(numericProperties);
		eventDataPoint.setTextProperties(textProperties);
		// add affected entities
		List<EventDataPoint.RelatedEntity> linkedEntities = new ArrayList<>();
		for (Map.Entry<EntityType, Set<Long>> entry : event.getAffectedEntities().entrySet()) {
			String entityType = entry.getKey().name();
			Set<Long> values = entry.getValue();
			// Entity types whose id set is null or empty are left out, so the DTO never carries a
			// related entity with no ids.
			if ((values == null) || (values.isEmpty()))
				continue;
			EventDataPoint.RelatedEntity linkedEntity = new EventDataPoint.RelatedEntity();
			List<Long> ids = new ArrayList<>(values.size());
			// The list follows the set's iteration order, so id order in the DTO is not guaranteed
			// to be stable.
			for (Iterator<Long> it = values.iterator(); it.hasNext(); ) {
				Long value = it.next();
				ids.add(value);
			}
			linkedEntity.setEntityType(entityType);
			linkedEntity.setIds(ids);
			linkedEntities.add(linkedEntity);
		}
		eventDataPoint.setLinkedEntities(linkedEntities);
		// correlation keys
		List<EventDataPoint.CorrelatedKey> correlatedKeys = new ArrayList<>(event.getCorrelationKeys().size());
		for (Map.Entry<EventCorrelationType, Set<String>> entry : event.getCorrelationKeys().entrySet()) {
			EventDataPoint.CorrelatedKey correlatedKey = new EventDataPoint.CorrelatedKey();
			correlatedKey.setCorrelationType((entry.getKey()).name());
			correlatedKey.setCorrelationValues(new ArrayList<String>(entry.getValue()));
			correlatedKeys.add(correlatedKey);
		}
		eventDataPoint.setCorrelatedKeys(correlatedKeys);
		// user comments
		List<UserComment> userComments =
				event.getUserComments().stream().map(UserCommentTranslator::toEventService).
						collect(Collectors.toList());
		eventDataPoint.setUserComment(userComments);
		eventDataPoint.setEventType(event.getEventType().name());
		eventDataPoint.setSeverity(event.getSeverity().name());
		eventDataPoint.setSummary(event.getEventSummary());
		eventDataPoint.setEndTime(event.getEndTime());
		eventDataPoint.setGuid(event.getGuid());
		eventDataPoint.setSubType(event.getSubType());
		// add the triggered entity
		if (event.getTriggeredEntity() != null) {
			EventDataPoint.RelatedEntity triggeredEntity = new EventDataPoint.RelatedEntity();
			List<Long> triggerdEntityIds = new ArrayList<>(1);
			triggeredEntity.setEntityType(event.getTriggeredEntity().getEntityType().name());
			triggerdEntityIds.add(event.getTriggeredEntity().getEntityId());
			triggeredEntity.setIds(triggerdEntityIds);
			eventDataPoint.setTriggeredEntity(triggeredEntity);
		}
		return eventDataPoint;
	}

	@Override
	public EventInternal fromEventServiceDTO(EventDataPoint dataPoint)
			throws EventServiceDTOTranslationException {
		EventInternal event = new EventInternal();
		// The pickup timestamp is not read back, so it does not survive a round trip.
		event.setId(dataPoint.getId());
		event.setGuid(dataPoint.getGuid());
		event.setEventTime(dataPoint.getTimestampMsec());
		event.setArchived(dataPoint.isArchived());
		// add event details
		Map<String, String> eventDetails = new HashMap();
		if (dataPoint.getEventDetails() != null) {
			for (EventDataPoint.NameValuePair<String> nvp : dataPoint.getEventDetails()) {
				// Duplicate names collapse, and the last pair wins.
				eventDetails.put(nvp.getName(), nvp.getValue());
			}
		}
		event.setEventDetails(eventDetails);
		// add properties
		Map<String, Object> properties = new HashMap<>();
		if (dataPoint.getNumericProperties() != null) {
			for (EventDataPoint.NameValuePair<Long> nvp : dataPoint.getNumericProperties()) {
				properties.put(nvp.getName(), nvp.getValue());
			}
		}
		// Text properties are inserted after numeric ones. If both lists use the same name, the
		// text value overwrites the number: numeric ("count", 3) followed by text ("count", "x")
		// leaves "count" mapped to "x".
		if (dataPoint.getTextProperties() != null) {
			for (EventDataPoint.NameValuePair<String> nvp : dataPoint.getTextProperties()) {
				properties.put(nvp.getName(), nvp.getValue());
			}
		}
		event.setEventProperties(properties);
		// add affected entities
		Map<EntityType, Set<Long>> affectedEntitiesMap = new HashMap<>();
		// Unlike the other DTO lists, the linked entities list is iterated without a null check.
		for (EventDataPoint.RelatedEntity affectedEntity : dataPoint.getLinkedEntities()) {
			// Enum.valueOf throws IllegalArgumentException for a name that matches no constant.
			EntityType type = EntityType.valueOf(affectedEntity.getEntityType());
			if (type == null) {
				throw new EventServiceDTOTranslationException("Could not find a valid entity type for: " +
						affectedEntity.getEntityType() + " from EventDataPoint with id: " + dataPoint.getId());
			}
			// Copying into a HashSet removes duplicate ids: ids [5, 5, 7] become {5, 7}. If the
			// same entity type appears twice, the later set replaces the earlier one instead of
			// merging with it.
			Set<Long> ids = new HashSet(affectedEntity.getIds());
			affectedEntitiesMap.put(type, ids);
		}
		event.setAffectedEntities(affectedEntitiesMap);
		// correlated keys
		Map<EventCorrelationType, Set<String>> correlatedEntitiesMap = new HashMap<>();
		if (dataPoint.getCorrelatedKeys() != null) {
			for (EventDataPoint.CorrelatedKey correlatedKey : dataPoint.getCorrelatedKeys()) {
				EventCorrelationType type = EventCorrelationType.valueOf(correlatedKey.getCorrelationType());
				if (type == null) {
					throw new EventServiceDTOTranslationException("Could get event correlation type for: " +
							correlatedKey.getCorrelationType() + " from the EventDataPoint with id: " + dataPoint.getId());
				}
				// As with entities, a repeated correlation type keeps only the values from its
				// last occurrence.
				Set<String> values = new HashSet(correlatedKey.getCorrelationValues());
				correlatedEntitiesMap.put(type, values);
			}
		}
		event.setCorrelationKeys(correlatedEntitiesMap);
		// user comments
		List<com.fenvetra.ee.controller.api.dto.UserComment> userComments = (List) dataPoint.getUserComment().stream().
				map(UserCommentTranslator::toControllerDTO).collect(Collectors.toList());
		event.setUserComments(userComments);
		// The event type is parsed by constant name, the inverse of the name() call used in
		// toEventServiceDTO.
		EventType eventType = EventType.valueOf(dataPoint.getEventType());
		if (eventType == null) {
			throw new EventServiceDTOTranslationException("Unknown event type: " + dataPoint.getEventType() +
					" present in the EventDataPoint with id: " + dataPoint.getId());
		}
		event.setEventType(eventType);
		event.setSubType(dataPoint.getSubType());
		// Severity round-trips the same way, by constant name.
		NotificationSeverity severity = NotificationSeverity.valueOf(dataPoint.getSeverity());
		if (severity == null) {
			throw new EventServiceDTOTranslationException("Could not get NotificationSeverity for: " +
					dataPoint.getSeverity() + " from the EventDataPoint with id: " + dataPoint.getId());
		}
		event.setSeverity(severity);
		event.setEventSummary(dataPoint.getSummary());
		event.setEndTime(dataPoint.getEndTime());
		// add the triggered entity
		EventDataPoint.RelatedEntity triggeredEntity = dataPoint.getTriggeredEntity();
		if (triggeredEntity != null) {
			EntityType type = EntityType.valueOf(triggeredEntity.getEntityType());
			if (type == null) {
				throw new EventServiceDTOTranslationException("Could not get entity type for triggered entity: " +
						triggeredEntity.getEntityType() + " from the EventDataPoint with id: " + dataPoint.getId());
			}
			// Only the first id is used; any further ids in the list are ignored. An empty id list
			// makes get(0) throw IndexOutOfBoundsException.
			long id = triggeredEntity.getIds().get(0);
			EntityDefinition entityDefinition = new EntityDefinition(type, id);
			event.setTriggeredEntity(entityDefinition);
		}
		return event;
	}
}
