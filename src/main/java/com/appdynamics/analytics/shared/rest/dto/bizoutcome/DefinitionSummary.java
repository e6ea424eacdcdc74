/*
 * Summarizes a business outcome definition as read-only data: its identity and text, its lifecycle
 * state, who created and last changed it and when, its key field name, its average total time and
 * conversion rate, its aggregate flow map and the event types it uses. It has only getters and the
 * default constructor, so every field is filled from outside, by deserialization or reflection.
 * Numbers that are never filled read as 0 and objects read as null.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.AggregateFlowMap;
import java.io.Serializable;

public class DefinitionSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private DefinitionState state;
    private long createdBy;
    private long createdAtMillis;
    private long lastModifiedBy;
    private long lastModifiedAtMillis;
    private String keyFieldName;
    /**
     * These doubles default to 0.0, which cannot be told apart from a real zero average or rate.
     */
    private double avgTotalTime;
    private double conversionRate;
    private AggregateFlowMap aggregateFlowMap;
    private AggregateEventTypeInfo eventTypesInDefinition;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public DefinitionState getState() {
        return state;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }

    public long getLastModifiedBy() {
        return lastModifiedBy;
    }

    public long getLastModifiedAtMillis() {
        return lastModifiedAtMillis;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public double getAvgTotalTime() {
        return avgTotalTime;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public AggregateFlowMap getAggregateFlowMap() {
        return aggregateFlowMap;
    }

    public AggregateEventTypeInfo getEventTypesInDefinition() {
        return eventTypesInDefinition;
    }
}
