package com.fenvetra.ee.controller.api.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Health state of an entity, ordered by precedence (UNDEFINED lowest, CRITICAL highest).
 */
public enum PerformanceState
{
    UNDEFINED,
    NORMAL,
    UNKNOWN,
    WARNING,
    CRITICAL;

    /**
     * Maps a NotificationSeverity name to the performance state it stands for.
     */
    public static final Map<String, PerformanceState> severityPerformanceStateMap;

    static
    {
        Map<String, PerformanceState> map = new HashMap<>();
        map.put(NotificationSeverity.INFO.name(), NORMAL);
        map.put(NotificationSeverity.WARN.name(), WARNING);
        map.put(NotificationSeverity.ERROR.name(), CRITICAL);
        severityPerformanceStateMap = Collections.unmodifiableMap(map);
    }
}
