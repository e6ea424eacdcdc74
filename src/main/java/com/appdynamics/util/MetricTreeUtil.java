/*
 * Maps metric paths to a metric tree root type, one at a time or for a list whose entries must
 * agree. A backend prefix decides before the entity's type is checked. Business transactions and
 * their groups map to null, and everything else maps to the overall application performance root.
 */
package com.appdynamics.util;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.List;
import java.util.Objects;

public class MetricTreeUtil {
    /**
     * When the prefix starts with BACKENDS_METRICS_PREFIX the entity is never read; otherwise its
     * entity type must be non-null.
     */
    public static MetricTreeRootType getMetricTreeRootType(String metricNodePrefix, IEntityDefinition metricConfigMapEntity) {
        MetricTreeRootType rootType;
        if (metricNodePrefix.startsWith(BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX)) {
            rootType = MetricTreeRootType.BACKENDS;
        } else if (metricConfigMapEntity.getEntityType() == EntityType.BUSINESS_TRANSACTION ||
                metricConfigMapEntity.getEntityType().equals(EntityType.BUSINESS_TRANSACTION_GROUP)) {
            rootType = null;
        } else {
            rootType = MetricTreeRootType.OVERALL_APP_PERF;
        }
        return rootType;
    }

    /**
     * Pairs prefixes with entities by index and returns the type they all share, which may be
     * null. Empty lists return null. Two business-transaction entries with non-backend prefixes
     * give null, but pairing one of them with an application entry gives null against
     * OVERALL_APP_PERF and throws.
     */
    public static MetricTreeRootType getSingleMetricTreeRootType(List<String> metricNodePrefixes, List<MemoryEfficientEntityDefinition> metricConfigMapEntities) throws IllegalArgumentException {
        if (metricNodePrefixes.size() != metricConfigMapEntities.size()) {
            throw new IllegalArgumentException(String.format("Metric nodes prefix count does not match config map entity count: %d is not equal to %d", metricNodePrefixes.size(), metricConfigMapEntities.size()));
        }
        boolean isFirst = true;
        MetricTreeRootType previousRootType = null;
        for(int i = 0; i < metricNodePrefixes.size(); i++) {
            MetricTreeRootType nextRootType = getMetricTreeRootType(metricNodePrefixes.get(i), metricConfigMapEntities.get(i));
            // Objects.equals lets null results be compared, and isFirst skips the check for the
            // first pair, whose previous value is only the initial null.
            if(!isFirst && !Objects.equals(nextRootType, previousRootType)) {
                throw new IllegalArgumentException(String.format("Metric nodes have different root types: %s is not equal to %s", previousRootType, nextRootType));
            }
            previousRootType = nextRootType;
            isFirst = false;
        }
        return previousRootType;
    }
}
