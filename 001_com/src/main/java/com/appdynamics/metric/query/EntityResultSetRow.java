package com.appdynamics.metric.query;

import java.util.List;

public class EntityResultSetRow {
    private List<MetricQueryEntityDefinition> entityDefinitions;
    private MetricQueryEntityDefinition metricQueryEntityDefinition;
    private MetricQueryEntityDefinition metricQueryEntityDefinition2;

    public EntityResultSetRow(List<MetricQueryEntityDefinition> entityDefinitions) {
        this.entityDefinitions = entityDefinitions;
    }

    public EntityResultSetRow(MetricQueryEntityDefinition metricQueryEntityDefinition, MetricQueryEntityDefinition metricQueryEntityDefinition2) {
        this.metricQueryEntityDefinition = metricQueryEntityDefinition;
        this.metricQueryEntityDefinition2 = metricQueryEntityDefinition2;
    }

    public List<MetricQueryEntityDefinition> getEntityDefinitions() {
        return entityDefinitions;
    }
}
