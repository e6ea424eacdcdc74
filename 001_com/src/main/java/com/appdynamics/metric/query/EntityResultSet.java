package com.appdynamics.metric.query;

import java.util.List;
import java.util.Set;

public class EntityResultSet {
    private List<EntityResultSetRow> rows;
    private Set<MetricQueryEntityDefinition> set;

    public EntityResultSet(List<EntityResultSetRow> rows) {
        this.rows = rows;
    }

    public EntityResultSet(Set<MetricQueryEntityDefinition> set) {
        this.set = set;
    }

    public List<EntityResultSetRow> getRows() {
        return rows;
    }
}
