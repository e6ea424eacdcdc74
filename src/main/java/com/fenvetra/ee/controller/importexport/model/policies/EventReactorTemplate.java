/*
 * Plain bean that carries one policy's data between the exporter and importer in this package:
 * PolicyExporter fills it from an EventReactorEntity and Jackson writes it through its getters,
 * and PolicyImporter copies it back onto an entity. Scalar fields travel through
 * PropertyUtils.copyProperties, which matches bean properties by name, so renaming a getter or
 * setter pair changes what is copied in both directions.
 */
package com.fenvetra.ee.controller.importexport.model.policies;

import com.fenvetra.ee.controller.api.dto.EventReactorType;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;
import com.fenvetra.ee.controller.importexport.model.shared.filters.event.EventStreamItemFilterTemplate;

import java.util.List;

public class EventReactorTemplate
{
    /**
     * Set explicitly by the exporter from the owning application; the importer ignores it and uses
     * the application name passed to its import method.
     */
    private String applicationName;
    private String name;
    private EventReactorType reactorType;
    private boolean enabled;
    private boolean batchActionsPerMinute;
    private int durationInMin;

    /**
     * Null when the exported policy had no event filter; the importer then attaches no filter and
     * does not treat that as a failure.
     */
    private EventStreamItemFilterTemplate eventFilterTemplate;

    /**
     * The exporter always sets a list here, empty when there are no criteria, while the importer
     * also accepts null and treats it as empty.
     */
    private List<EntityMatchCriteriaTemplate> entityFilterTemplates;

    /**
     * A null or empty list makes the importer reject the whole policy, so every importable
     * template needs at least one action wrapper.
     */
    private List<ActionWrapperTemplate> actionWrapperTemplates;

    public EventReactorType getReactorType() {
        return reactorType;
    }

    public void setReactorType(EventReactorType reactorType) {
        this.reactorType = reactorType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBatchActionsPerMinute() {
        return batchActionsPerMinute;
    }

    public void setBatchActionsPerMinute(boolean batchActionsPerMinute) {
        this.batchActionsPerMinute = batchActionsPerMinute;
    }

    public int getDurationInMin() {
        return durationInMin;
    }

    public void setDurationInMin(int durationInMin) {
        this.durationInMin = durationInMin;
    }

    public EventStreamItemFilterTemplate getEventFilterTemplate() {
        return eventFilterTemplate;
    }

    public void setEventFilterTemplate(EventStreamItemFilterTemplate eventFilterTemplate) {
        this.eventFilterTemplate = eventFilterTemplate;
    }

    public List<EntityMatchCriteriaTemplate> getEntityFilterTemplates() {
        return entityFilterTemplates;
    }

    public void setEntityFilterTemplates(List<EntityMatchCriteriaTemplate> entityFilterTemplates) {
        this.entityFilterTemplates = entityFilterTemplates;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public List<ActionWrapperTemplate> getActionWrapperTemplates() {
        return actionWrapperTemplates;
    }

    public void setActionWrapperTemplates(List<ActionWrapperTemplate> actionWrapperTemplates) {
        this.actionWrapperTemplates = actionWrapperTemplates;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
