/*
 * Holds one agent event as a serializable bean that subclasses extend with the id of what the
 * event concerns. The constructors set the core fields, and the message variant resolves its
 * summary through the shared EventMessageBundle. Details are created on first read, and properties
 * are kept non-null by their initializer and setter. Error ids and correlation keys build up in
 * final collections that callers add to through the add methods and read directly through the
 * getters.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event reported by an agent (or created for one): when it happened, its type, severity,
 * summary, details and properties, the entities it was triggered by, the ids of the errors it
 * refers to and the keys correlating it to other objects.
 */
public class AgentEventData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private NotificationSeverity notificationSeverity;
    private EventType type;
    private String subType;
    private String summary;
    private String guid;
    /**
     * The no-argument constructor leaves this null, and the full constructor may too;
     * getEventDetails fills it in on first read.
     */
    private Map<String, String> eventDetails;
    /**
     * Starts empty, and setEventProperties replaces null with a new map, so this field stays
     * non-null.
     */
    private Map<String, Object> eventProperties = new HashMap<>();
    private EntityDefinition triggeredEntity;
    private List<EntityDefinition> triggeredEntities;
    /**
     * getErrorIDs returns this list itself, so changes a caller makes to it change this event; an
     * id added twice appears twice.
     */
    private final List<Long> errorIDs = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in the order they were first added. Adding the same key again
     * replaces its type but keeps its place.
     */
    private final Map<String, EventCorrelationType> correlationMap = new LinkedHashMap<>();
    private boolean archived;

    public AgentEventData()
    {
    }

    public AgentEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
                          Map<String, String> eventDetails, String summary)
    {
        this.timestamp = timestamp;
        this.notificationSeverity = notificationSeverity;
        this.type = type;
        this.eventDetails = eventDetails;
        this.summary = summary;
    }

    /**
     * Creates an event whose summary is the text of the given message.
     */
    public AgentEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
                          Map<String, String> eventDetails, EventMessage message)
    {
        // The text is looked up once here and stored as a plain summary string. A message the
        // bundle has no text for yields its constant name instead.
        this(timestamp, notificationSeverity, type, eventDetails, EventMessageBundle.getBundle().getMessage(message));
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public NotificationSeverity getNotificationSeverity()
    {
        return notificationSeverity;
    }

    public void setNotificationSeverity(NotificationSeverity notificationSeverity)
    {
        this.notificationSeverity = notificationSeverity;
    }

    /**
     * Same value as {@link #getNotificationSeverity()}.
     */
    public NotificationSeverity getSeverity()
    {
        return notificationSeverity;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public EventType getType()
    {
        return type;
    }

    public void setType(EventType type)
    {
        this.type = type;
    }

    public String getSubType()
    {
        return subType;
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    /**
     * @return the details; an empty map when none were set
     */
    public Map<String, String> getEventDetails()
    {
        // The map is created on first read, so callers can put details into the returned map even
        // when none were set. The new map is kept, so later reads return the same instance.
        if (eventDetails == null)
        {
            eventDetails = new HashMap<>();
        }
        return eventDetails;
    }

    public void setEventDetails(Map<String, String> eventDetails)
    {
        this.eventDetails = eventDetails;
    }

    public Map<String, Object> getEventProperties()
    {
        return eventProperties;
    }

    public void setEventProperties(Map<String, Object> eventProperties)
    {
        this.eventProperties = eventProperties == null ? new HashMap<String, Object>() : eventProperties;
    }

    public EntityDefinition getTriggeredEntity()
    {
        return triggeredEntity;
    }

    public void setTriggeredEntity(EntityDefinition triggeredEntity)
    {
        this.triggeredEntity = triggeredEntity;
    }

    /**
     * @return the entities the event was triggered by, or null when they are not given separately
     */
    public List<EntityDefinition> getTriggeredEntities()
    {
        return triggeredEntities;
    }

    public void setTriggeredEntities(List<EntityDefinition> triggeredEntities)
    {
        this.triggeredEntities = triggeredEntities;
    }

    public List<Long> getErrorIDs()
    {
        return errorIDs;
    }

    public void addErrorID(long errorId)
    {
        errorIDs.add(Long.valueOf(errorId));
    }

    /**
     * @return correlation value to the kind of key it is
     */
    public Map<String, EventCorrelationType> getCorrelationMap()
    {
        return correlationMap;
    }

    public void addCorrelationID(String correlationId, EventCorrelationType type)
    {
        correlationMap.put(correlationId, type);
    }

    @Override
    public String toString()
    {
        // Leaves out details, properties, entities, ids and guid, so two events can print alike
        // while differing there.
        return getClass().getSimpleName() + "[type=" + type + ", severity=" + notificationSeverity + ", timestamp="
                + timestamp + ", summary=" + summary + ", subType=" + subType + "]";
    }
}
