package com.appdynamics.platform.services.metricdatacache;

import com.appdynamics.platform.services.metricdatacache.impl.LocalMetricDataCacheResource;
import com.google.inject.ImplementedBy;

import javax.ws.rs.Path;

/**
 * The metric data cache service, which the metric caches read from and write to.
 */
@ImplementedBy(LocalMetricDataCacheResource.class)
@Path("metricdatacache")
public interface MetricDataCacheResource {
}
