package com.appdynamics.metric.query.db;

import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;
import com.fenvetra.ee.controller.api.constants.EntityType;

/**
 * The metric query data cache as seen by its users, and the mapping of controller entity types
 * to the entity types of the metric data cache.
 */
public interface MetricQueryDataCacheApi {

    /**
     * The cache entity type of a node, tier or application scope.
     *
     * @throws IllegalArgumentException for any other entity type
     */
    static MetricDataCache.EntityType convert(EntityType entityType) {
        switch (entityType) {
            case APPLICATION_COMPONENT_NODE:
                return MetricDataCache.EntityType.NODE;
            case APPLICATION_COMPONENT:
                return MetricDataCache.EntityType.TIER;
            case APPLICATION:
                return MetricDataCache.EntityType.APPLICATION;
            default:
                throw new IllegalArgumentException("Entity type not supported by the metric data cache: " + entityType);
        }
    }
}
