package com.appdynamics.metric.query;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Metric ids with the name and type of each metric.
 *
 * @param <T> the type of metric kinds
 */
public class MetricIdsMap<T> {

    private final Map<Long, MetricInfo<T>> metrics = new LinkedHashMap<>();

    public void add(String metricName, long metricId, T type) {
        metrics.put(metricId, new MetricInfo<>(metricName, metricId, type));
    }

    /** The metric with the given id, or null. */
    public MetricInfo<T> getMetric(long metricId) {
        return metrics.get(metricId);
    }

    public Set<Long> getMetricIds() {
        return Collections.unmodifiableSet(metrics.keySet());
    }

    public boolean isEmpty() {
        return metrics.isEmpty();
    }

    /** The id of the first metric of the given type, or -1 when there is none. */
    public long getMetricIdByType(T type) {
        for (MetricInfo<T> info : metrics.values()) {
            if (info.getType().equals(type)) {
                return info.getMetricId();
            }
        }
        return -1L;
    }

    public static class MetricInfo<T> {
        private final String metricName;
        private final long metricId;
        private final T type;

        public MetricInfo(String metricName, long metricId, T type) {
            this.metricName = metricName;
            this.metricId = metricId;
            this.type = type;
        }

        public String getMetricName() {
            return metricName;
        }

        public long getMetricId() {
            return metricId;
        }

        public T getType() {
            return type;
        }
    }
}
