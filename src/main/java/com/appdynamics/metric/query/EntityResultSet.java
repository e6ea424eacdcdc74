package com.appdynamics.metric.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The entities matched by a metric match criteria, as rows.
 */
public class EntityResultSet {

    private final List<EntityResultSetRow> rows;

    public EntityResultSet(List<EntityResultSetRow> rows) {
        this.rows = Collections.unmodifiableList(rows);
    }

    /** One single-entity row per definition, in the set's order. */
    public EntityResultSet(Set<MetricQueryEntityDefinition> entityDefinitions) {
        List<EntityResultSetRow> list = new ArrayList<>(entityDefinitions.size());
        for (MetricQueryEntityDefinition definition : entityDefinitions) {
            list.add(new EntityResultSetRow(definition));
        }
        this.rows = Collections.unmodifiableList(list);
    }

    public List<EntityResultSetRow> getRows() {
        return rows;
    }
}
