/*
 * Collects the parts of an EventQueryScope: the event types are fixed at construction, and the
 * optional filters are set through chainable setters. build() then copies all seven values into a
 * fresh EventQueryScope.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

public class EventQueryScopeBuilder {

    /**
     * Required input; it is final because only the constructor supplies it.
     */
    private final String[] eventTypesString;

    private String[] severitiesString;

    private String[] subTypes;

    private TimeRangeSpecifier timeRange;

    private EntityDefinition[] affectedEntities;

    private EventCorrelationKey[] correlationKeys;

    private EntityDefinition[] triggeredEntities;

    /**
     * The builder keeps the caller's array reference, not a copy.
     */
    public EventQueryScopeBuilder(String[] eventTypesString) {
        this.eventTypesString = eventTypesString;
    }

    /**
     * Each setter returns this, so calls can be chained before build().
     */
    public EventQueryScopeBuilder setSeveritiesString(String[] severitiesString) {
        this.severitiesString = severitiesString;
        return this;
    }

    public EventQueryScopeBuilder setSubTypes(String[] subTypes) {

        this.subTypes = subTypes;

        return this;
    }

    public EventQueryScopeBuilder setTimeRangeSpecifier(TimeRangeSpecifier timeRange) {

        this.timeRange = timeRange;

        return this;
    }

    public EventQueryScopeBuilder setAffectedEntities(EntityDefinition[] affectedEntities) {

        this.affectedEntities = affectedEntities;

        return this;
    }

    public EventQueryScopeBuilder setCorrelationKeys(EventCorrelationKey[] keys) {

        this.correlationKeys = keys;

        return this;
    }

    public EventQueryScopeBuilder setTriggeredEntities(EntityDefinition[] triggeredEntities) {

        this.triggeredEntities = triggeredEntities;

        return this;
    }

    /**
     * Each call makes a new scope; any setter never called leaves its field null here, so null is
     * what gets passed on for that part of the scope.
     */
    public EventQueryScope build() {

        EventQueryScope eventQueryScope = new EventQueryScope();

        eventQueryScope.setEventTypesString(eventTypesString);
        eventQueryScope.setSeveritiesString(severitiesString);
        eventQueryScope.setSubTypes(subTypes);
        eventQueryScope.setTimeRange(timeRange);
        eventQueryScope.setAffectedEntities(affectedEntities);
        eventQueryScope.setCorrelationKeys(correlationKeys);
        eventQueryScope.setTriggeredEntities(triggeredEntities);

        return eventQueryScope;
    }
}
