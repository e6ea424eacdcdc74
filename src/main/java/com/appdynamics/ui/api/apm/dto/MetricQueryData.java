/*
 * Describes a metric query: the application id, the metric names, the entity scope, the time
 * range, and two flags for rolling up data points and aggregating metrics. Lombok's
 * @EqualsAndHashCode derives equals and hashCode from all six fields, so two queries with equal
 * field values compare equal.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import lombok.EqualsAndHashCode;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
@EqualsAndHashCode
@UiCodeGen
public class MetricQueryData {
    private long appId;
    /**
     * Lombok compares this array by content, not by reference; since the getter hands out the
     * array itself, changing its elements changes the hash code of a query already used as a map
     * key.
     */
    private String[] metricNames;
    private IEntityDefinition scope;
    private TimeRangeSpecifier timeRangeSpecifier;
    private boolean rollupDataPoints;
    private boolean aggregateMetrics;


    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String[] getMetricNames() {
        return metricNames;
    }

    public void setMetricNames(String[] metricNames) {
        this.metricNames = metricNames;
    }

    public IEntityDefinition getScope() {
        return scope;
    }

    public void setScope(IEntityDefinition scope) {
        this.scope = scope;
    }

    public boolean isRollupDataPoints() {
        return rollupDataPoints;
    }

    public void setRollupDataPoints(boolean rollupDataPoints) {
        this.rollupDataPoints = rollupDataPoints;
    }

    public boolean isAggregateMetrics() {
        return aggregateMetrics;
    }

    public void setAggregateMetrics(boolean aggregateMetrics) {
        this.aggregateMetrics = aggregateMetrics;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }
}
