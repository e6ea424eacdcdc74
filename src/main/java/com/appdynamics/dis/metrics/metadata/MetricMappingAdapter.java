package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.MappingRequest;
import com.google.common.base.Optional;
import rx.Observable;

import java.util.Map;

/**
 * Maps metric ids of a backend to the ids of another kind of metric (see {@link MetricMappingType}).
 */
public interface MetricMappingAdapter {

    Observable<Map<Long, Optional<Long>>> getMapping(String backend, MetricMappingType type, MappingRequest mappingRequest);
}
