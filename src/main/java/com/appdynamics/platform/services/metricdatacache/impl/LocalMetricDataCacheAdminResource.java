package com.appdynamics.platform.services.metricdatacache.impl;

import com.appdynamics.platform.services.metricdatacache.MetricDataCacheAdminResource;
import com.google.inject.Singleton;

/**
 * In-process endpoint of {@link MetricDataCacheAdminResource}. The metric caches of this process keep their data
 * locally (see {@code MetricCache}), so there is no remote cache service to reach and the endpoint
 * carries no operations; it stands for "this process" wherever a cache is handed its service.
 */
@Singleton
public class LocalMetricDataCacheAdminResource implements MetricDataCacheAdminResource {

    @Override
    public String toString() {
        return "LocalMetricDataCacheAdminResource";
    }
}
