/*
 * Collects hierarchy rows in memory, in call order, for
 * MetricHierarchyModificationServiceImpl.batchInsert to write in one JDBC batch. Each Node is
 * immutable. Its constructor is package-private, so code outside this package builds nodes through
 * add.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A batch of metric hierarchy nodes to write: one node per metric and configuration entity.
 */
public class MetricHierarchyMetricNodeInsert {

    /**
     * A plain ArrayList, so it is not synchronized; duplicates are kept, one node per add call.
     */
    private final List<Node> nodes = new ArrayList<>();

    public void add(long applicationId, MetricTreeRootType rootType, EntityType entityType, long entityId, long metricId,
                    String metricName) {
        nodes.add(new Node(applicationId, rootType, entityType, entityId, metricId, metricName));
    }

    /**
     * Read-only view of the live list, so nodes added later also show up through a view taken
     * earlier.
     */
    public List<Node> getNodes() {
        return Collections.unmodifiableList(nodes);
    }

    public static final class Node {
        private final long applicationId;
        /**
         * The insert writes rootType and entityType by their enum name, so neither may be null
         * when the batch is written.
         */
        private final MetricTreeRootType rootType;
        private final EntityType entityType;
        private final long entityId;
        private final long metricId;
        private final String metricName;

        Node(long applicationId, MetricTreeRootType rootType, EntityType entityType, long entityId, long metricId,
             String metricName) {
            this.applicationId = applicationId;
            this.rootType = rootType;
            this.entityType = entityType;
            this.entityId = entityId;
            this.metricId = metricId;
            this.metricName = metricName;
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
