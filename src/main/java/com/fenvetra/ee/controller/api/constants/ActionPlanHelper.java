/*
 * Holds a fixed, read-only list of the eighteen policy and anomaly event types an action plan
 * accepts, handed out by a single static getter.
 */
package com.fenvetra.ee.controller.api.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Event types an action plan (e.g. an email or Jira action) can be triggered by.
 */
public final class ActionPlanHelper
{
    /**
     * The copy into a new ArrayList and the unmodifiable wrapper keep the declared order and stop
     * callers from adding or removing entries.
     */
    private static final List<EventType> SUPPORTED_EVENT_TYPES = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
            EventType.POLICY_OPEN_WARNING,
            EventType.POLICY_OPEN_CRITICAL,
            EventType.POLICY_CLOSE_WARNING,
            EventType.POLICY_CLOSE_CRITICAL,
            EventType.POLICY_UPGRADED,
            EventType.POLICY_DOWNGRADED,
            EventType.POLICY_CANCELED_WARNING,
            EventType.POLICY_CANCELED_CRITICAL,
            EventType.POLICY_CONTINUES_WARNING,
            EventType.POLICY_CONTINUES_CRITICAL,
            EventType.ANOMALY_OPEN_WARNING,
            EventType.ANOMALY_OPEN_CRITICAL,
            EventType.ANOMALY_CLOSE_WARNING,
            EventType.ANOMALY_CLOSE_CRITICAL,
            EventType.ANOMALY_UPGRADED,
            EventType.ANOMALY_DOWNGRADED,
            EventType.ANOMALY_CANCELED_WARNING,
            EventType.ANOMALY_CANCELED_CRITICAL)));

    /**
     * The private constructor prevents instances; the class offers only static access.
     */
    private ActionPlanHelper()
    {
    }

    public static List<EventType> getSupportedEventTypes()
    {
        // Returns the shared list itself, not a copy, so any attempt to change it throws
        // UnsupportedOperationException.
        return SUPPORTED_EVENT_TYPES;
    }
}
