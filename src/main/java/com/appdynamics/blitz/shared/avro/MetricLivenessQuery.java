/*
 * Holds the parameters of a liveness request: source key, a map from metric key to entity ids,
 * entity type, time range and granularity. The entity type and granularity are plain strings.
 * Callers fill it either through setters or through newBuilder, whose Builder writes into a
 * scratch query and copies its fields into a fresh one on build.
 */
package com.appdynamics.blitz.shared.avro;

import java.util.List;
import java.util.Map;

/**
 * Asks blitz for the liveness of the entities of one type that reported the given metrics of a
 * source over a time range.
 */
public class MetricLivenessQuery {

    private String sourceKey;
    /**
     * Each key is a metric as a string and each value lists the entity ids to check for it; setter
     * and builder both keep the caller's map by reference.
     */
    private Map<String, List<Long>> metricToEntitiesMap;
    private String entityType;
    private TimeRange timeRange;
    /**
     * Kept as a string rather than the LivenessGranularity enum, so nothing here restricts the
     * value to DAY.
     */
    private String livenessGranularity;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public Map<String, List<Long>> getMetricToEntitiesMap() {
        return metricToEntitiesMap;
    }

    public void setMetricToEntitiesMap(Map<String, List<Long>> metricToEntitiesMap) {
        this.metricToEntitiesMap = metricToEntitiesMap;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public String getLivenessGranularity() {
        return livenessGranularity;
    }

    public void setLivenessGranularity(String livenessGranularity) {
        this.livenessGranularity = livenessGranularity;
    }

    public static class Builder {

        /**
         * Scratch instance that every builder setter writes into; build never returns it.
         */
        private final MetricLivenessQuery query = new MetricLivenessQuery();

        public Builder setSourceKey(String sourceKey) {
            query.setSourceKey(sourceKey);
            return this;
        }

        public Builder setMetricToEntitiesMap(Map<String, List<Long>> metricToEntitiesMap) {
            query.setMetricToEntitiesMap(metricToEntitiesMap);
            return this;
        }

        public Builder setEntityType(String entityType) {
            query.setEntityType(entityType);
            return this;
        }

        public Builder setTimeRange(TimeRange timeRange) {
            query.setTimeRange(timeRange);
            return this;
        }

        public Builder setLivenessGranularity(String livenessGranularity) {
            query.setLivenessGranularity(livenessGranularity);
            return this;
        }

        /**
         * Copies the five fields into a new query, so later builder calls leave an already built
         * query unchanged. The map and TimeRange objects are shared, not duplicated, and two build
         * calls give two queries holding the same references.
         */
        public MetricLivenessQuery build() {
            MetricLivenessQuery built = new MetricLivenessQuery();
            built.setSourceKey(query.getSourceKey());
            built.setMetricToEntitiesMap(query.getMetricToEntitiesMap());
            built.setEntityType(query.getEntityType());
            built.setTimeRange(query.getTimeRange());
            built.setLivenessGranularity(query.getLivenessGranularity());
            return built;
        }
    }
}
