package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import java.io.Serializable;
import java.util.Date;

public class EventSummary implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition[] affectedEntities;
    private boolean archived;
    private EventCorrelationKey[] correlationKeys;
    private NameValuePair[] details;
    private long endTime;
    private String eventSummary;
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

    public boolean getMarkedAsRead()
    {
        return markedAsRead;
    }

    public void setMarkedAsRead(boolean markedAsRead)
    {
        this.markedAsRead = markedAsRead;
    }

    public boolean getMarkedAsResolved()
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
