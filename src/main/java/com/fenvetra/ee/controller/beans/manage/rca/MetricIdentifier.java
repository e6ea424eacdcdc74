/*
 * Parses a dash-delimited metric key from an RCA response into metric id, reporter id and entity
 * type, plus an optional probability. Equality and hashing use only reporter id and entity type,
 * so keys for different metrics on one entity compare equal, which lets a map keyed by them gather
 * an entity's metrics under one key.
 */
package com.fenvetra.ee.controller.beans.manage.rca;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.Locale;

/**
 * Representation of a metric. Contains 3 parts:
 * 1. Metric Id
 * 2. Reporter Id
 * 3. Entity type
 * They all share a common delimiter, e.g. METRICID-REPORTERID-ENTITYTYPE
 */
public class MetricIdentifier {
    private static final String DELIMITER = "-";
    private final long metricId;
    private final long reporterId;
    private final EntityType entityType;
    private final Optional<Double> probability;

    public MetricIdentifier(String metricIdentifier, Double probability) {
        // Needs at least three dash-separated parts or indexing throws
        // ArrayIndexOutOfBoundsException; for example "12-34-tier" gives metric 12, reporter 34
        // and the type name "TIER".
        String[] split = metricIdentifier.split(DELIMITER);
        this.metricId = StringOperations.safeParseLong(split[0], -1L);
        this.reporterId = StringOperations.safeParseLong(split[1], -1L);
        // Upper-casing with Locale.US keeps the result independent of the default locale; a name
        // matching no constant makes valueOf throw IllegalArgumentException.
        this.entityType = EntityType.valueOf(split[2].toUpperCase(Locale.US));
        this.probability = Optional.fromNullable(probability);
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getMetricId() {
        return metricId;
    }

    public long getReporterId() {
        return reporterId;
    }

    public Optional<Double> getProbability() {
        return probability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetricIdentifier that = (MetricIdentifier) o;

        if (reporterId != that.reporterId) return false;
        return entityType == that.entityType;

    }

    @Override
    public int hashCode() {
        int result = (int) (reporterId ^ (reporterId >>> 32));
        result = 31 * result + (entityType != null ? entityType.hashCode() : 0);
        return result;
    }
}
