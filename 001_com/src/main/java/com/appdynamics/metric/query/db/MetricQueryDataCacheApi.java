package com.appdynamics.metric.query.db;

import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.fenvetra.ee.controller.api.constants.EntityType;

public interface MetricQueryDataCacheApi {
    static MetricCacheEntry<Long>[] convert(EntityType entityType);
}
