package com.appdynamics.platform.services.metricdatacache.impl;

import com.appdynamics.platform.services.metricdatacache.MetricDataCacheResource;
import com.google.inject.Singleton;

/**
 * In-process endpoint of {@link MetricDataCacheResource}. The metric caches of this process keep their data
 * locally (see {@code MetricCache}), so there is no remote cache service to reach and the endpoint
 * carries no operations; it stands for "this process" wherever a cache is handed its service.
 */
@Singleton
public class LocalMetricDataCacheResource implements MetricDataCacheResource {

    @Override
    public String toString() {
        return "LocalMetricDataCacheResource";
    }
}
