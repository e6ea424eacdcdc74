/*
 * Adds to an agent event the ids of the business transactions in a diagnostic session, plus the
 * session's end time. The full constructor also sets the inherited guid, subType and triggered
 * entity.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * A diagnostic session of business transactions, from the event time to the end time.
 */
public class DiagnosticSessionEventData extends AgentEventData
{
    private static final long serialVersionUID = 1L;

    private long[] businessTransactionIds = new long[0];
    private long endTime;

    public DiagnosticSessionEventData()
    {
    }

    public DiagnosticSessionEventData(long timestamp, NotificationSeverity severity, EventType type, String summary,
                                      long[] businessTransactionIds, long endTime, String guid, String subType,
                                      EntityDefinition triggeredEntity)
    {
        // Passes null details; the inherited getEventDetails turns that into an empty map on first
        // read.
        super(timestamp, severity, type, null, summary);
        // A null array passed here is replaced by an empty one. Otherwise the array is stored, not
        // copied, so later writes to it by the caller show through the getter.
        this.businessTransactionIds = businessTransactionIds == null ? new long[0] : businessTransactionIds;
        this.endTime = endTime;
        setGuid(guid);
        setSubType(subType);
        setTriggeredEntity(triggeredEntity);
    }

    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
}
