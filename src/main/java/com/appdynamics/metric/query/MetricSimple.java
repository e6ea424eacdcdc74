/*
 * Pairs a metric id with its name as an immutable value whose identity is the id alone.
 */
package com.appdynamics.metric.query;

import java.util.Objects;

public class MetricSimple {
    private final Long metricId;

    private final String metricName;

    /**
     * Both arguments must be non-null; a null throws NullPointerException here. This lets equals
     * and hashCode dereference the fields without checks.
     */
    public MetricSimple(Long metricId, String name) {
        Objects.requireNonNull(metricId);
        Objects.requireNonNull(name);
        this.metricId = metricId;
        this.metricName = name;
    }

    public Long getMetricId() {
        return metricId;
    }

    public String getMetricName() {
        return metricName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetricSimple that = (MetricSimple) o;

        boolean idEquals = metricId.equals(that.metricId);
        boolean nameEquals = metricName.equals(that.metricName);
        if (idEquals && !nameEquals) {
            throw new IllegalStateException("Metric names not equals while ids are equal, id=" + metricId +
                ", name1=" + metricName + ", name2=" + that.metricName);
        }
        return idEquals;
    }

    @Override
    public int hashCode() {
        return metricId.hashCode();
    }

    @Override
    public String toString() {
        return "MetricSimple{" +
            "metricId=" + metricId +
            ", metricName='" + metricName + '\'' +
            '}';
    }
}
