/*
 * Holds one event's record: its type, subtype, severity, time, text, affected and triggering
 * entities, correlation keys, details and properties, plus read, resolved and archived flags.
 * Besides plain accessors it offers three lookups over the array fields. One returns the first
 * affected entity of a type, one filters correlation keys by type, and the third takes the first
 * key from that filtered result. The scans skip null entries, compare types with ==, and change no
 * state.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventSummary extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition[] affectedEntities;
    private boolean archived;
    private EventCorrelationKey[] correlationKeys;
    private NameValuePair[] details;
    /**
     * endTime is a long while eventTime is a Date; nothing here converts between them or ties one
     * to the other.
     */
    private long endTime;
    private String eventSummary;
    /**
     * The getter and setter pass this Date by reference, so mutating the returned object changes
     * this summary's event time.
     */
    private Date eventTime;
    private EventType eventType;
    private String guid;
    private long id;
    private boolean markedAsRead;
    private boolean markedAsResolved;
    private TypedNameValuePair[] properties;
    private NotificationSeverity severity;
    private String subType;
    private EntityDefinition triggeredEntity;

    /**
     * The first affected entity of the given type, or null when there is none.
     */
    public EntityDefinition getAffectedEntityByEntityType(EntityType entityType)
    {
        EntityDefinition[] entities = getAffectedEntities();
        if (entities != null)
        {
            for (EntityDefinition entity : entities)
            {
                // Null entries are skipped rather than throwing. Because the first match in array
                // order is returned, entities [null, E1, E2] with E1 and E2 both of type T,
                // searched for T, give E1.
                if (entity != null && entity.getEntityType() == entityType)
                {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * The correlation keys of the given type, in key order; an empty array when there is none.
     * Null only when this summary carries no keys at all.
     */
    public EventCorrelationKey[] getCorrelationKeysByType(EventCorrelationType correlationType)
    {
        // A null array returns null, while a non-null array with no match returns an empty array,
        // so callers must tell the two apart.
        EventCorrelationKey[] keys = getCorrelationKeys();
        if (keys == null)
        {
            return null;
        }
        List<EventCorrelationKey> matches = new ArrayList<EventCorrelationKey>();
        for (EventCorrelationKey key : keys)
        {
            if (key != null && key.getCorrelationType() == correlationType)
            {
                matches.add(key);
            }
        }
        // The result is a new array, so changing it leaves correlationKeys untouched. For keys [A
        // of type X, null, B of type Y, C of type X] and type X, it holds [A, C].
        return matches.toArray(new EventCorrelationKey[matches.size()]);
    }

    /**
     * The value of the first correlation key of the given type, or null when there is none.
     */
    public String getCorrelationKeyValueByType(EventCorrelationType correlationType)
    {
        EventCorrelationKey[] keys = getCorrelationKeysByType(correlationType);
        // keys[0] is never null because the filter drops null entries. The value it holds may
        // still be null, though, so a null result does not prove that no key matched.
        return keys == null || keys.length == 0 ? null : keys[0].getCorrelationValue();
    }

    /**
     * The array getters and setters share the caller's array, so editing an array after setting
     * it, or one obtained from a getter, changes this summary.
     */
    public EntityDefinition[] getAffectedEntities()
    {
        return affectedEntities;
    }

    public void setAffectedEntities(EntityDefinition[] affectedEntities)
    {
        this.affectedEntities = affectedEntities;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public EventCorrelationKey[] getCorrelationKeys()
    {
        return correlationKeys;
    }

    public void setCorrelationKeys(EventCorrelationKey[] correlationKeys)
    {
        this.correlationKeys = correlationKeys;
    }

    public NameValuePair[] getDetails()
    {
        return details;
    }

    public void setDetails(NameValuePair[] details)
    {
        this.details = details;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public String getEventSummary()
    {
        return eventSummary;
    }

    public void setEventSummary(String eventSummary)
    {
        this.eventSummary = eventSummary;
    }

    public Date getEventTime()
    {
        return eventTime;
    }

    public void setEventTime(Date eventTime)
    {
        this.eventTime = eventTime;
    }

    public EventType getEventType()
    {
        return eventType;
    }

    public void setEventType(EventType eventType)
    {
        this.eventType = eventType;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public boolean isMarkedAsRead()
    {
        return markedAsRead;
    }

    public void setMarkedAsRead(boolean markedAsRead)
    {
        this.markedAsRead = markedAsRead;
    }

    public boolean isMarkedAsResolved()
    {
        return markedAsResolved;
    }

    public void setMarkedAsResolved(boolean markedAsResolved)
    {
        this.markedAsResolved = markedAsResolved;
    }

    public TypedNameValuePair[] getProperties()
    {
        return properties;
    }

    public void setProperties(TypedNameValuePair[] properties)
    {
        this.properties = properties;
    }

    public NotificationSeverity getSeverity()
    {
        return severity;
    }

    public void setSeverity(NotificationSeverity severity)
    {
        this.severity = severity;
    }

    public String getSubType()
    {
        return subType;
    }

    public void setSubType(String subType)
    {
        this.subType = subType;
    }

    public EntityDefinition getTriggeredEntity()
    {
        return triggeredEntity;
    }

    public void setTriggeredEntity(EntityDefinition triggeredEntity)
    {
        this.triggeredEntity = triggeredEntity;
    }
}
