/*
 * Immutable holder for one event that may lead to a push notification: its id, timestamp, type,
 * application id and name, global account name and summary text. The mapper queues these per
 * device, and the reducer reads them to build alert text, event instances and per-application
 * counts. toString gives a readable form used in fine-level log lines.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import com.fenvetra.ee.controller.api.constants.EventType;

/**
 *  This POJO contains the details of the event for which a push notification is generated.
 */
public class PushNotificationEventDetails
{
    private final long eventId;
    private final long eventTimestamp;
    private final EventType eventType;
    private final long appId;
    private final String globalAccountName;
    private final String eventSummary;
    private final String appName;

    /**
     * Every field is set once here and never changed. Strings and the enum are stored as given,
     * including null, and the reducer falls back to the event type when the summary is null or
     * empty.
     */
    public PushNotificationEventDetails(long eventId, long eventTimestamp, EventType eventType, long appId, String globalAccountName, String eventSummary, String appName)
    {
        this.eventId = eventId;
        this.eventTimestamp = eventTimestamp;
        this.eventType = eventType;
        this.appId = appId;
        this.globalAccountName = globalAccountName;
        this.eventSummary = eventSummary;
        this.appName = appName;
    }

    public long getEventId()
    {
        return eventId;
    }

    public long getEventTimestamp()
    {
        return eventTimestamp;
    }

    public EventType getEventType()
    {
        return eventType;
    }

    public long getAppId()
    {
        return appId;
    }
    public String getGlobalAccountName()
    {
        return globalAccountName;
    }

    public String getEventSummary()
    {
        return eventSummary;
    }

    public String getAppName()
    {
        return appName;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("PushNotificationEventDetails{");
        sb.append("eventId=").append(eventId);
        sb.append(", eventTimestamp=").append(eventTimestamp);
        sb.append(", eventType=").append(eventType);
        sb.append(", appId=").append(appId);
        // String fields are wrapped in single quotes so an empty value shows as '' and a null as
        // 'null', keeping them distinct in logs.
        sb.append(", globalAccountName='").append(globalAccountName).append('\'');
        sb.append(", eventSummary='").append(eventSummary).append('\'');
        sb.append(", appName='").append(appName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
