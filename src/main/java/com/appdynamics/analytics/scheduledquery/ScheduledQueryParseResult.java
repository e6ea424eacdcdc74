/*
 * Reports a scheduled query's validation outcome with a description. For aggregate queries it can
 * also carry aggregate and rollup types. No setters exist, so every value is fixed at
 * construction.
 */
package com.appdynamics.analytics.scheduledquery;

public class ScheduledQueryParseResult {

    private final ScheduledQueryValidationStatus validationStatus;

    private final String description;

    private String aggregateType;

    private String metricTimeRollupType;

    /**
     * Leaves aggregateType and metricTimeRollupType null, so callers must check them before use.
     */
    public ScheduledQueryParseResult(ScheduledQueryValidationStatus validationStatus, String description) {
        this.validationStatus = validationStatus;
        this.description = description;
    }

    /**
     * Used when parsing also yields the aggregate type and time rollup type.
     */
    public ScheduledQueryParseResult(ScheduledQueryValidationStatus validationStatus,
                                     String description,
                                     String aggregateType,
                                     String metricTimeRollupType) {
        this.validationStatus = validationStatus;
        this.description = description;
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
