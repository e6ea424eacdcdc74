/*
 * Adds to an agent event the ids of the business transactions it concerns. They are kept in a
 * LinkedHashSet, so each id appears once, in the order first added.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An event of one or more business transactions.
 */
public class BTEventData extends AgentEventData
{
    private static final long serialVersionUID = 1L;

    private final Set<Long> btIDs = new LinkedHashSet<>();

    public BTEventData()
    {
    }

    public BTEventData(long timestamp, NotificationSeverity severity, EventType type, Map<String, String> eventDetails,
                       String summary, long btId)
    {
        super(timestamp, severity, type, eventDetails, summary);
        // The constructor's id is the first entry; addBtID appends more and ignores ids already
        // present.
        btIDs.add(Long.valueOf(btId));
    }

    public Set<Long> getBtIDs()
    {
        return btIDs;
    }

    public void addBtID(long btId)
    {
        btIDs.add(Long.valueOf(btId));
    }
}
