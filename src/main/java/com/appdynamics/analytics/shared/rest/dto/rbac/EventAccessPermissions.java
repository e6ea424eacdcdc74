/*
 * Serializable access rights for events: one flag granting every custom event type, one granting
 * every internal event type, and a nested filter map keyed by event type. The custom flag and the
 * filter map have setters, but the internal flag is set only by the three-argument constructor. An
 * instance made with the no-argument constructor therefore keeps that flag false.
 */
package com.appdynamics.analytics.shared.rest.dto.rbac;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class EventAccessPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean accessToAllCustomEventTypes;
    /**
     * Null until given through the constructor or the setter; the getter returns this same map, so
     * callers share and can change it.
     */
    private Map<String, Map<String, Set<String>>> eventAccessFilters;
    private boolean accessToAllInternalEventTypes;

    public boolean isAccessToAllCustomEventTypes() {
        return accessToAllCustomEventTypes;
    }

    public void setAccessToAllCustomEventTypes(boolean accessToAllCustomEventTypes) {
        this.accessToAllCustomEventTypes = accessToAllCustomEventTypes;
    }

    public Map<String, Map<String, Set<String>>> getEventAccessFilters() {
        return eventAccessFilters;
    }

    public void setEventAccessFilters(Map<String, Map<String, Set<String>>> eventAccessFilters) {
        this.eventAccessFilters = eventAccessFilters;
    }

    public boolean isAccessToAllInternalEventTypes() {
        return accessToAllInternalEventTypes;
    }


    public EventAccessPermissions() {
    }

    /**
     * @param eventAccessFilters per event type, field name to the values a user may see
     */
    public EventAccessPermissions(boolean accessToAllInternalEventTypes, boolean accessToAllCustomEventTypes,
                                  Map<String, Map<String, Set<String>>> eventAccessFilters) {
        // The constructor takes the internal flag first and the custom flag second, so two swapped
        // boolean arguments compile but grant the other kind of access.
        this.accessToAllInternalEventTypes = accessToAllInternalEventTypes;
        this.accessToAllCustomEventTypes = accessToAllCustomEventTypes;
        this.eventAccessFilters = eventAccessFilters;
    }
}
