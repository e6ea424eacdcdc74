/*
 * Maps requested metric ids to target metric ids, choosing the account-wide mapping for
 * ACCOUNT_WIDE_METRIC and the sim mapping for every other type. Every requested id appears in the
 * result, with an absent value when the view returned no mapping. The map is computed before the
 * Observable is created.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.MappingRequest;
import com.appdynamics.dis.metrics.metadata.MetricMappingAdapter;
import com.appdynamics.dis.metrics.metadata.MetricMappingType;
import com.appdynamics.dis.metrics.metadata.MetricsView;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class MetricMappingAdapterImpl implements MetricMappingAdapter {

  private final MetricsView metricsView;

  @Inject
  MetricMappingAdapterImpl(MetricsView metricsView) {
    this.metricsView = metricsView;
  }

  public Observable<Map<Long, Optional<Long>>> getMapping(String backend, MetricMappingType type, MappingRequest mappingRequest) {

    // Duplicate ids in the request collapse here, so each id is sent to the view once.
    Set<Long> set = new HashSet<>(mappingRequest.getMetricIdsList());
    set.addAll(mappingRequest.getMetricIdsList());

    Map<Long, Long> map;

    if (type == MetricMappingType.ACCOUNT_WIDE_METRIC) {
      map = metricsView.getAccountWideMetricMapping(backend, mappingRequest.getAccountId(), mappingRequest.getApplicationId(), set);
    } else {
      map = metricsView.getSimMetricMapping(backend, mappingRequest.getAccountId(), mappingRequest.getApplicationId(), set);
    }

    // Duplicate requested ids end up as a single key.
    Map<Long, Optional<Long>> idMapping = new HashMap<>(mappingRequest.getMetricIdsCount());
    for (Long metricID : mappingRequest.getMetricIdsList()) {
      // unmapped ids get an absent value
      idMapping.put(metricID, Optional.fromNullable(map.get(metricID)));
    }

    return Observable.just(idMapping);
  }
}
