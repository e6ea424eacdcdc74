package com.appdynamics.platform.services.metricdatacache;

import com.appdynamics.platform.services.metricdatacache.impl.LocalMetricDataCacheAdminResource;
import com.google.inject.ImplementedBy;

import javax.ws.rs.Path;

/**
 * Administration of the metric data cache service.
 */
@ImplementedBy(LocalMetricDataCacheAdminResource.class)
@Path("metricdatacache/admin")
public interface MetricDataCacheAdminResource {
}
