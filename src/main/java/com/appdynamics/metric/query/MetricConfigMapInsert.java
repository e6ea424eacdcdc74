/*
 * Collects configuration map rows in memory for one batch write. add records a row and returns it
 * as its Cancelable handle, and getRowsToInsert filters out the rows canceled by then. A row
 * canceled after getRowsToInsert has run stays in the list already returned.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A batch of metric configuration map rows. Each row can be canceled until the batch is written;
 * canceled rows are skipped.
 */
public class MetricConfigMapInsert {

    private final List<Row> rows = new ArrayList<>();

    /**
     * Each call appends a new row, even one equal to a row added before; the id is taken as given,
     * not generated.
     */
    public Cancelable add(long id, long applicationId, MetricTreeRootType rootType, EntityType entityType, long entityId,
                          long metricId, String metricName) {
        Row row = new Row(id, applicationId, rootType, entityType, entityId, metricId, metricName);
        rows.add(row);
        return row;
    }

    /** The rows not canceled, in the order they were added. */
    public List<Row> getRowsToInsert() {
        // Filters at call time and returns a new unmodifiable list, so later cancels or adds leave
        // a list already handed out unchanged.
        List<Row> result = new ArrayList<>(rows.size());
        for (Row row : rows) {
            if (!row.isCanceled()) {
                result.add(row);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Holds immutable values plus the cancel state inherited from AbstractCancelable; its
     * package-private constructor lets it be built only from this package, as add does.
     */
    public static final class Row extends AbstractCancelable {
        private final long id;
        private final long applicationId;
        private final MetricTreeRootType rootType;
        private final EntityType entityType;
        private final long entityId;
        private final long metricId;
        private final String metricName;

        Row(long id, long applicationId, MetricTreeRootType rootType, EntityType entityType, long entityId, long metricId,
            String metricName) {
            this.id = id;
            this.applicationId = applicationId;
            this.rootType = rootType;
            this.entityType = entityType;
            this.entityId = entityId;
            this.metricId = metricId;
            this.metricName = metricName;
        }

        public long getId() {
            return id;
        }

        public long getApplicationId() {
            return applicationId;
        }

        public MetricTreeRootType getRootType() {
            return rootType;
        }

        public EntityType getEntityType() {
            return entityType;
        }

        public long getEntityId() {
            return entityId;
        }

        public long getMetricId() {
            return metricId;
        }

        public String getMetricName() {
            return metricName;
        }
    }
}
