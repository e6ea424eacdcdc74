/*
 * Immutable holder of one found metric: its id and registered name, the data and label entities of
 * its row, and its browser path.
 */
package com.appdynamics.metric.query;

/**
 * A metric found by a metric definition query: the entity whose data is read, the entity its
 * label names, and its path in the metric browser.
 */
public class MetricDefinitionResult {

    /**
     * MetricDefinitionQueryServiceImpl builds results only for names found in the table, so this
     * is a registered id.
     */
    private final long metricId;
    private final String metricName;
    /**
     * Null when the row had no entities; the same holds for the label entity.
     */
    private final MetricQueryEntityDefinition entityDefinitionForData;
    private final MetricQueryEntityDefinition entityDefinitionForLabels;
    /**
     * MetricDefinitionQueryServiceImpl fills this with the same string as metricName.
     */
    private final String metricBrowserPath;

    public MetricDefinitionResult(long metricId, String metricName, MetricQueryEntityDefinition entityDefinitionForData,
                                  MetricQueryEntityDefinition entityDefinitionForLabels, String metricBrowserPath) {
        this.metricId = metricId;
        this.metricName = metricName;
        this.entityDefinitionForData = entityDefinitionForData;
        this.entityDefinitionForLabels = entityDefinitionForLabels;
        this.metricBrowserPath = metricBrowserPath;
    }

    public long getMetricId() {
        return metricId;
    }

    public String getMetricName() {
        return metricName;
    }

    public MetricQueryEntityDefinition getEntityDefinitionForData() {
        return entityDefinitionForData;
    }

    public MetricQueryEntityDefinition getEntityDefinitionForLabels() {
        return entityDefinitionForLabels;
    }

    public String getMetricBrowserPath() {
        return metricBrowserPath;
    }
}
