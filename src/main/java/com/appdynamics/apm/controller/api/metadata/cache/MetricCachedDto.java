/*
 * Read-only metric name, copied from the metadata cache.
 */
package com.appdynamics.apm.controller.api.metadata.cache;

public interface MetricCachedDto {

    String getName();
}
