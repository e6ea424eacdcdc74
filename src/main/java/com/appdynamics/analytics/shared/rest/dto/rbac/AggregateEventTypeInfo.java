package com.appdynamics.analytics.shared.rest.dto.rbac;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The event types a definition reads, and per event type the sub type values it needs access to.
 */
public class AggregateEventTypeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, EventTypeInfo> eventTypeToInfo = new HashMap<>();

    /**
     * Records the event type and, when subType and value are not null, the sub type value.
     */
    public void addEventTypeInfo(String eventType, String subType, String value) {
        EventTypeInfo info = eventTypeToInfo.computeIfAbsent(eventType, key -> new EventTypeInfo());
        if (subType != null && value != null) {
            info.getSubTypeToInfo().computeIfAbsent(subType, key -> new EventSubTypeInfo()).getValues().add(value);
        }
    }

    public Map<String, EventTypeInfo> getEventTypeToInfo() {
        return eventTypeToInfo;
    }

    public static class EventTypeInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Map<String, EventSubTypeInfo> subTypeToInfo = new HashMap<>();

        public Map<String, EventSubTypeInfo> getSubTypeToInfo() {
            return subTypeToInfo;
        }
    }

    public static class EventSubTypeInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Set<String> values = new LinkedHashSet<>();

        public Set<String> getValues() {
            return values;
        }
    }
}
