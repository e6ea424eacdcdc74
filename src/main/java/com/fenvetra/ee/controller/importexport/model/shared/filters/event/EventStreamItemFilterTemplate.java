/*
 * Holds the settings of an event-stream item filter as plain fields: an application name,
 * health-rule identifiers, event types, RequestUserExperience values, nested custom-event filters
 * and identifiers grouped by entity type. The getters return the stored list and map references as
 * they are, and the setters keep the caller's objects without copying, so the holder and the
 * caller share them. Nothing is defaulted, so an unset collection is null rather than empty, and
 * readers must check for that.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.event;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.List;
import java.util.Map;

public class EventStreamItemFilterTemplate {

    public EventStreamItemFilterTemplate() {
    }

    private String applicationName;
    /**
     * Entries are EntityUniqueIdentifierTemplate objects, not plain strings, despite the field
     * name.
     */
    private List<EntityUniqueIdentifierTemplate> healthRuleNames;
    private List<EventType> eventTypes;
    private List<RequestUserExperience> rsdTypes;
    /**
     * Each entry is a CustomEventFilterTemplate with its own type, operator and property map.
     */
    private List<CustomEventFilterTemplate> customEventFilters;
    /**
     * Each EntityType key maps to the list of identifiers for that type; nothing stops a key from
     * mapping to null or to an empty list.
     */
    private Map<EntityType, List<EntityUniqueIdentifierTemplate>> specificEntityNamesByType;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public List<EntityUniqueIdentifierTemplate> getHealthRuleNames() {
        return healthRuleNames;
    }

    public void setHealthRuleNames(List<EntityUniqueIdentifierTemplate> healthRuleNames) {
        this.healthRuleNames = healthRuleNames;
    }

    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    public void setEventTypes(List<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public List<RequestUserExperience> getRsdTypes() {
        return rsdTypes;
    }

    public void setRsdTypes(List<RequestUserExperience> rsdTypes) {
        this.rsdTypes = rsdTypes;
    }

    public List<CustomEventFilterTemplate> getCustomEventFilters() {
        return customEventFilters;
    }

    public void setCustomEventFilters(List<CustomEventFilterTemplate> customEventFilters) {
        this.customEventFilters = customEventFilters;
    }

    public Map<EntityType, List<EntityUniqueIdentifierTemplate>> getSpecificEntityNamesByType() {
        return specificEntityNamesByType;
    }

    public void setSpecificEntityNamesByType(Map<EntityType, List<EntityUniqueIdentifierTemplate>> specificEntityNamesByType) {
        this.specificEntityNamesByType = specificEntityNamesByType;
    }

}
