/*
 * Looks up a metric by id in the injected metadata cache and formats it as its id and name
 * separated by a comma and a space.
 */
package com.fenvetra.ee.controller.inspector;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.google.inject.Inject;

public class Inspector {

    private final IMetadataCache entityCache;

    @Inject
    public Inspector(IMetadataCache entityCache) {
        this.entityCache = entityCache;
    }

    public String getMetricById(long metricId) {
        MetricProto.Metric metricEntity = entityCache.getMetricById(metricId);
        // For id 42 named Calls, this returns "42, Calls"; an id the cache does not hold returns
        // null.
        return metricEntity == null ? null : metricEntity.getId() + ", " + metricEntity.getName();
    }
}
