/*
 * Carries the outcome of checking a scheduled query: a validation status and a description that
 * are always set, plus an aggregate type name and a time rollup type name.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

public class ScheduledQueryParseResult {

    private final ScheduledQueryValidationStatus validationStatus;
    private final String description;
    private String aggregateType;
    private String metricTimeRollupType;

    /**
     * Leaves aggregateType and metricTimeRollupType null, so their getters return null for results
     * built this way.
     */
    public ScheduledQueryParseResult(ScheduledQueryValidationStatus validationStatus, String description) {
        this.validationStatus    = validationStatus;
        this.description         = description;
    }

    /**
     * Sets all four fields; the two type values are stored as plain strings without any check.
     */
    public ScheduledQueryParseResult(ScheduledQueryValidationStatus validationStatus, String description, String aggregateType, String metricTimeRollupType) {
        this.validationStatus    = validationStatus;
        this.description         = description;
        this.aggregateType = aggregateType;
        this.metricTimeRollupType = metricTimeRollupType;
    }

    public ScheduledQueryValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getAggregateType() {
        return aggregateType;
    }

    public String getMetricTimeRollupType() {
        return metricTimeRollupType;
    }
}
