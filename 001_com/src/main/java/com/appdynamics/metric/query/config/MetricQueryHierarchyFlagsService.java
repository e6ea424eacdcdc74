package com.appdynamics.metric.query.config;

public interface MetricQueryHierarchyFlagsService {
    boolean isWriteHierarchyEnabledEffective();
}
