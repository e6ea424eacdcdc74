/*
 * Holds one event as mutable fields that the event store reads and writes. It is filled through
 * its setters, from an agent event with fromAgentEventData, or from the external summary and
 * details with fromExternalDTOs, and convertToEventSummary turns it back into the external
 * summary. Affected entities and correlation keys are kept as sets of ids or values grouped by
 * type, so a duplicate pair is stored once. The map setters replace null with an empty map and
 * drop null sets, which lets the counting and conversion loops run without null checks.
 */
package com.fenvetra.ee.controller.beans.events;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.events.AgentEventData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The controller's own form of an event, as written to the event store: the summary fields, the
 * details and properties, the entities it affects and the keys it correlates by. It converts to and
 * from the external DTOs and takes the data of an agent event.
 */
public class EventInternal implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String guid;
    private EventType eventType;
    private String subType;
    private NotificationSeverity severity;
    /**
     * Milliseconds since the epoch: fromExternalDTOs takes it from Date.getTime and
     * convertToEventSummary wraps it in a Date again, so 0 stands for the epoch itself.
     */
    private long eventTime;
    private long endTime;
    private String eventSummary;
    private boolean archived;
    private EntityDefinition triggeredEntity;
    private Map<String, String> eventDetails = new HashMap<String, String>();
    private Map<String, Object> eventProperties = new HashMap<String, Object>();
    /**
     * Per entity type, the affected ids in the order they were added; setAffectedEntities skips
     * null sets and addAffectedEntity creates a missing one before adding.
     */
    private Map<EntityType, Set<Long>> affectedEntities = new HashMap<EntityType, Set<Long>>();
    private Map<EventCorrelationType, Set<String>> correlationKeys = new HashMap<EventCorrelationType, Set<String>>();
    private List<UserComment> userComments = new ArrayList<UserComment>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public NotificationSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(NotificationSeverity severity) {
        this.severity = severity;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(String eventSummary) {
        this.eventSummary = eventSummary;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Only simulated events answer true.
     */
    public boolean isSimulation() {
        return false;
    }

    public EntityDefinition getTriggeredEntity() {
        return triggeredEntity;
    }

    public void setTriggeredEntity(EntityDefinition triggeredEntity) {
        this.triggeredEntity = triggeredEntity;
    }

    public Map<String, String> getEventDetails() {
        return eventDetails;
    }

    /**
     * A null map is kept as an empty one.
     */
    public void setEventDetails(Map<String, String> eventDetails) {
        // The given map is kept itself, not copied, so later changes the caller makes to it show
        // in this event.
        this.eventDetails = eventDetails == null ? new HashMap<String, String>() : eventDetails;
    }

    public Map<String, Object> getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(Map<String, Object> eventProperties) {
        this.eventProperties = eventProperties == null ? new HashMap<String, Object>() : eventProperties;
    }

    public Map<EntityType, Set<Long>> getAffectedEntities() {
        return affectedEntities;
    }

    /**
     * The map is copied, with its id sets, so later additions do not change the caller's map.
     */
    public void setAffectedEntities(Map<EntityType, Set<Long>> affectedEntities) {
        // Starting from a fresh map drops whatever affected entities were held before, so this
        // replaces rather than merges.
        this.affectedEntities = new HashMap<EntityType, Set<Long>>();
        if (affectedEntities != null) {
            for (Map.Entry<EntityType, Set<Long>> entry : affectedEntities.entrySet()) {
                if (entry.getValue() != null) {
                    // The LinkedHashSet keeps the ids in the caller's iteration order and removes
                    // duplicates.
                    this.affectedEntities.put(entry.getKey(), new LinkedHashSet<Long>(entry.getValue()));
                }
            }
        }
    }

    public void addAffectedEntity(EntityType entityType, long entityId) {
        // The set for a type is created on first use; adding an id already present leaves the set
        // unchanged.
        Set<Long> ids = affectedEntities.get(entityType);
        if (ids == null) {
            ids = new LinkedHashSet<Long>();
            affectedEntities.put(entityType, ids);
        }
        ids.add(entityId);
    }

    public int getNumAffectedEntities() {
        // Counts ids, not types: two types holding 2 and 1 ids give 3.
        int count = 0;
        for (Set<Long> ids : affectedEntities.values()) {
            count += ids.size();
        }
        return count;
    }

    public Map<EventCorrelationType, Set<String>> getCorrelationKeys() {
        return correlationKeys;
    }

    public void setCorrelationKeys(Map<EventCorrelationType, Set<String>> correlationKeys) {
        // Same rules as setAffectedEntities: the old keys are dropped, null gives an empty map,
        // null value sets are skipped and each set is copied in order.
        this.correlationKeys = new HashMap<EventCorrelationType, Set<String>>();
        if (correlationKeys != null) {
            for (Map.Entry<EventCorrelationType, Set<String>> entry : correlationKeys.entrySet()) {
                if (entry.getValue() != null) {
                    this.correlationKeys.put(entry.getKey(), new LinkedHashSet<String>(entry.getValue()));
                }
            }
        }
    }

    public void addCorrelationKey(EventCorrelationType type, String value) {
        // Values of one correlation type form an insertion-ordered set, so the same value added
        // twice counts once in getNumCorrelationKeys.
        Set<String> values = correlationKeys.get(type);
        if (values == null) {
            values = new LinkedHashSet<String>();
            correlationKeys.put(type, values);
        }
        values.add(value);
    }

    public int getNumCorrelationKeys() {
        int count = 0;
        for (Set<String> values : correlationKeys.values()) {
            count += values.size();
        }
        return count;
    }

    public List<UserComment> getUserComments() {
        return userComments;
    }

    public void setUserComments(List<UserComment> userComments) {
        // A null list becomes empty; otherwise the comments are copied into a new list, so adding
        // to the caller's list later has no effect here.
        this.userComments = userComments == null ? new ArrayList<UserComment>() : new ArrayList<UserComment>(userComments);
    }

    /**
     * Takes the fields of an agent event, with the affected entities and correlation keys the
     * caller worked out for it. Either map may be null.
     */
    public void fromAgentEventData(AgentEventData agentEvent, Map<EntityType, Set<Long>> affected,
                                   Map<EventCorrelationType, Set<String>> correlation) {
        // Only the fields an agent event has are set; id, end time, archived flag and user
        // comments keep their previous values.
        setEventTime(agentEvent.getTimestamp());
        setSeverity(agentEvent.getNotificationSeverity());
        setEventType(agentEvent.getType());
        // A null subtype or guid from the agent keeps the value already held rather than clearing
        // it.
        if (agentEvent.getSubType() != null) {
            setSubType(agentEvent.getSubType());
        }
        setEventSummary(agentEvent.getSummary());
        if (agentEvent.getGuid() != null) {
            setGuid(agentEvent.getGuid());
        }
        // Details and properties are copied into new maps before being stored, since
        // setEventDetails and setEventProperties keep the map they get; a null from the agent
        // becomes an empty map.
        setEventDetails(agentEvent.getEventDetails() == null ? null
                : new HashMap<String, String>(agentEvent.getEventDetails()));
        setEventProperties(agentEvent.getEventProperties() == null ? null
                : new HashMap<String, Object>(agentEvent.getEventProperties()));
        setTriggeredEntity(agentEvent.getTriggeredEntity());
        setAffectedEntities(affected);
        setCorrelationKeys(correlation);
    }

    /**
     * Takes the fields of the external summary and, when given, the details.
     */
    public void fromExternalDTOs(EventSummary summary, EventDetails details) throws IllegalObjectStateException {
        // Unlike fromAgentEventData, a null guid or subtype here does overwrite the value held.
        setId(summary.getId());
        setGuid(summary.getGuid());
        setEventType(summary.getEventType());
        setSubType(summary.getSubType());
        setSeverity(summary.getSeverity());
        // A missing event time is stored as 0.
        setEventTime(summary.getEventTime() == null ? 0L : summary.getEventTime().getTime());
        setEndTime(summary.getEndTime());
        setEventSummary(summary.getEventSummary());
        setArchived(summary.isArchived());

        // The maps are replaced rather than cleared, then refilled through the add methods, so an
        // entity or key listed twice in the summary is kept once.
        affectedEntities = new HashMap<EntityType, Set<Long>>();
        if (summary.getAffectedEntities() != null) {
            for (EntityDefinition entity : summary.getAffectedEntities()) {
                addAffectedEntity(entity.getEntityType(), entity.getEntityId());
            }
        }
        correlationKeys = new HashMap<EventCorrelationType, Set<String>>();
        if (summary.getCorrelationKeys() != null) {
            for (EventCorrelationKey key : summary.getCorrelationKeys()) {
                // The correlation type is used as is when it is already the enum; otherwise its
                // string form must be the name of a constant, else valueOf throws and the key is
                // reported as an IllegalObjectStateException; a null type turns into the string
                // "null" and fails the same way.
                Object type = key.getCorrelationType();
                EventCorrelationType correlationType;
                try {
                    correlationType = type instanceof EventCorrelationType
                            ? (EventCorrelationType) type : EventCorrelationType.valueOf(String.valueOf(type));
                } catch (IllegalArgumentException e) {
                    throw new IllegalObjectStateException("Unknown event correlation type: " + type, e);
                }
                addCorrelationKey(correlationType, key.getCorrelationValue());
            }
        }

        // Summary pairs are read first and the details' pairs second, so a name present in both
        // ends with the details' value; the LinkedHashMap keeps the order in which names first
        // appear.
        Map<String, String> detailMap = new LinkedHashMap<String, String>();
        putAll(detailMap, summary.getDetails());
        Map<String, Object> propertyMap = new LinkedHashMap<String, Object>();
        putAll(propertyMap, summary.getProperties());
        if (details != null) {
            putAll(detailMap, details.getEventDetails());
            putAll(propertyMap, details.getEventProperties());
            // User comments are replaced only when the details carry an array; with no details, or
            // a null array, the comments held before remain.
            if (details.getUserComments() != null) {
                setUserComments(Arrays.asList(details.getUserComments()));
            }
        }
        setEventDetails(detailMap);
        setEventProperties(propertyMap);
    }

    /**
     * @return the external summary of this event, with its details and properties
     */
    public EventSummary convertToEventSummary() {
        EventSummary summary = new EventSummary();
        summary.setId(id);
        summary.setGuid(guid);
        summary.setEventType(eventType);
        summary.setSubType(subType);
        summary.setSeverity(severity);
        summary.setEventTime(new Date(eventTime));
        summary.setEndTime(endTime);
        summary.setEventSummary(eventSummary);
        summary.setArchived(archived);

        // Affected entities flatten into one entry per type and id; types come in HashMap order
        // and ids within a type in insertion order, and empty maps give empty arrays rather than
        // null.
        List<EntityDefinition> entities = new ArrayList<EntityDefinition>();
        for (Map.Entry<EntityType, Set<Long>> entry : affectedEntities.entrySet()) {
            for (Long entityId : entry.getValue()) {
                entities.add(new EntityDefinition(entry.getKey(), entityId));
            }
        }
        summary.setAffectedEntities(entities.toArray(new EntityDefinition[entities.size()]));

        List<EventCorrelationKey> keys = new ArrayList<EventCorrelationKey>();
        for (Map.Entry<EventCorrelationType, Set<String>> entry : correlationKeys.entrySet()) {
            for (String value : entry.getValue()) {
                EventCorrelationKey key = new EventCorrelationKey();
                key.setCorrelationType(entry.getKey());
                key.setCorrelationValue(value);
                keys.add(key);
            }
        }
        summary.setCorrelationKeys(keys.toArray(new EventCorrelationKey[keys.size()]));

        List<NameValuePair> details = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : eventDetails.entrySet()) {
            details.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        summary.setDetails(details.toArray(new NameValuePair[details.size()]));

        List<TypedNameValuePair> properties = new ArrayList<TypedNameValuePair>();
        for (Map.Entry<String, Object> entry : eventProperties.entrySet()) {
            Object value = entry.getValue();
            // Integral numbers are sent as long values, so an Integer 7 becomes the long 7; Double
            // and Float values, and any other object, go as strings, so 3.5 becomes "3.5", and a
            // null value gives a pair with a null string.
            if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
                properties.add(new TypedNameValuePair(entry.getKey(), ((Number) value).longValue()));
            } else {
                properties.add(new TypedNameValuePair(entry.getKey(), value == null ? null : String.valueOf(value)));
            }
        }
        summary.setProperties(properties.toArray(new TypedNameValuePair[properties.size()]));
        return summary;
    }

    /**
     * Later pairs with the same name overwrite earlier ones; a null array adds nothing.
     */
    private static void putAll(Map<String, String> target, NameValuePair[] pairs) {
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                target.put(pair.getName(), pair.getValue());
            }
        }
    }

    /**
     * The value stored is the object value when set, else the string value, else the long value,
     * so a pair that carries only a long still yields a number.
     */
    private static void putAll(Map<String, Object> target, TypedNameValuePair[] pairs) {
        if (pairs != null) {
            for (TypedNameValuePair pair : pairs) {
                Object value = pair.getObjectValue();
                if (value == null) {
                    value = pair.getStringValue() != null ? pair.getStringValue() : (Object) pair.getLongValue();
                }
                target.put(pair.getName(), value);
            }
        }
    }

    @Override
    public String toString() {
        return "EventInternal[id=" + id + ", guid=" + guid + ", type=" + eventType + ", subType=" + subType
                + ", severity=" + severity + ", time=" + eventTime + ", summary=" + eventSummary
                + ", affected=" + affectedEntities + ", correlation=" + correlationKeys + "]";
    }

}
