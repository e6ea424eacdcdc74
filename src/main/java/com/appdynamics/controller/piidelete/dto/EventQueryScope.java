/*
 * Adds event type and severity filters to the common scope. EventQuery.buildQuery appends an IN
 * clause for each list only when it is non-empty, so the empty defaults leave every type and
 * severity in scope.
 */
package com.appdynamics.controller.piidelete.dto;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.ArrayList;
import java.util.List;

/**
 * Scope of a PII delete over events, optionally only of some types and severities.
 */
public class EventQueryScope extends QueryScope {

    private List<EventType> types = new ArrayList<>();
    private List<NotificationSeverity> severities = new ArrayList<>();

    public List<EventType> getTypes() {
        return types;
    }

    public void setTypes(List<EventType> types) {
        this.types = types;
    }

    public List<NotificationSeverity> getSeverities() {
        return severities;
    }

    /**
     * A null list acts like an empty one, because buildQuery tests it with
     * CollectionUtils.isNotEmpty.
     */
    public void setSeverities(List<NotificationSeverity> severities) {
        this.severities = severities;
    }
}
