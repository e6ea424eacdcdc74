package com.appdynamics.metric.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One row of an entity result set: the entities that together identify a result, for example a
 * tier and one of its nodes.
 */
public class EntityResultSetRow {

    private final List<MetricQueryEntityDefinition> entityDefinitions;

    public EntityResultSetRow(List<MetricQueryEntityDefinition> entityDefinitions) {
        this.entityDefinitions = Collections.unmodifiableList(entityDefinitions);
    }

    public EntityResultSetRow(MetricQueryEntityDefinition... entityDefinitions) {
        this(Arrays.asList(entityDefinitions));
    }

    public List<MetricQueryEntityDefinition> getEntityDefinitions() {
        return entityDefinitions;
    }

    @Override
    public String toString() {
        return entityDefinitions.toString();
    }
}
