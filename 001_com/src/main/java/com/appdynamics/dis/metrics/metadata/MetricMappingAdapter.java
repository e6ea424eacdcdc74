package com.appdynamics.dis.metrics.metadata;

public interface MetricMappingAdapter {
}
