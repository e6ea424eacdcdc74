/*
 * Answers metric metadata queries from the in-process metadata cache, converting cached protobuf
 * metrics into Metric messages through buildMetric. Id mappings come either from the cache's
 * account-wide lookup or from the sim metric mapper once the account's sim application id is
 * known, and prefix counts are delegated to the metric query manager. Lookups by id return absent
 * values for ids missing from the cache, and the batch methods key misses by the requested id. The
 * backendId parameter is not used by any method.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMetricMapperInternal;
import com.appdynamics.dis.metrics.ClusterRollupType;
import com.appdynamics.dis.metrics.HoleHandlingType;
import com.appdynamics.dis.metrics.Metric;
import com.appdynamics.dis.metrics.TimeRollupType;
import com.appdynamics.dis.metrics.metadata.MetricCountRequest;
import com.appdynamics.dis.metrics.metadata.MetricsView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
class MetricsViewImpl implements MetricsView {

  private static final long ZERO_COUNT = 0;
  private final IMetadataCache metadataCache;
  /**
   * The sim mapper and sim application manager are used only by getSimMetricMapping.
   */
  private final ISimMetricMapperInternal simMetricMapper;
  private final ISimApplicationManagerInternal simApplicationManager;
  private final IMetricQueryManagerInternal metricQueryManager;

  private static final Logger logger = LoggerFactory.getLogger(MetricsViewImpl.class);


  @Inject
  MetricsViewImpl(IMetadataCache metadataCache, ISimMetricMapperInternal simMetricMapper, ISimApplicationManagerInternal simApplicationManager,
                  IMetricQueryManagerInternal metricQueryManager) {
    this.metadataCache = metadataCache;
    this.simMetricMapper = simMetricMapper;
    this.simApplicationManager = simApplicationManager;
    this.metricQueryManager = metricQueryManager;
  }

  @Override
  public Map<Long, Long> getAccountWideMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds) {
    // The mapping depends only on the metric ids and the application; the account id is used only
    // in the trace log.
    Map<Long, Long> mapping = metadataCache.getMetricsForAccountWideMetricsAndApp(metricIds, applicationId);
    logger.trace("Account wide mapping request for account: {}, application: {} metrics: {}, response: {}",
      accountId, applicationId, metricIds, mapping);
    return mapping;
  }

  @Override
  public Map<Long, Long> getSimMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds) {
    Optional<Long> simAppId = simApplicationManager.getSimApplicationId(accountId);
    // An account with no sim application gets an empty map, which callers such as the mapping
    // adapter report as absent for every id.
    if (!simAppId.isPresent()) {
      return Collections.emptyMap();
    }

    // No metric name filter is supplied, so the mapper receives absent for that argument.
    Map<Long, Optional<Long>> mapping = simMetricMapper.remapMetrics(applicationId, accountId, simAppId.get(), metricIds, Optional.<String>absent());
    logger.trace("Sim metric mapping request for account: {}, application: {} metrics: {}, response: {}", accountId, applicationId, metricIds, mapping);

    Map<Long, Long> result = new HashMap<>(mapping.size());
    // Only present mappings are copied; for example {1 → 5, 2 → absent, 3 → null} becomes {1 → 5},
    // so unmapped ids are missing keys rather than absent values.
    for (Map.Entry<Long, Optional<Long>> entry : mapping.entrySet()) {
      if (entry.getValue() != null && entry.getValue().isPresent()) {
        result.put(entry.getKey(), entry.getValue().get());
      }
    }
    return result;
  }

  /**
   * A single cache lookup; a miss is logged at trace level and returned as absent.
   */
  public Optional<Metric> findById(String backendId, long metricId) {
    com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric = metadataCache.getMetricById(metricId);
    if (cachedMetric == null) {
      logger.trace("Metric not found in cache: {}", metricId);
      return Optional.absent();
    }

    return Optional.of(buildMetric(cachedMetric));
  }

  public Map<Long, Optional<Metric>> findAllByIds(String backendId, Set<Long> metricIdSet) {
    // The set is copied to a list so each id can be paired with the cached entry at the same index
    // of the cache's answer, which this loop expects to be index-aligned and of the same length.
    List<Long> metricIdList = new ArrayList<>(metricIdSet);
    List<com.appdynamics.metadata.protobuf.generated.MetricProto.Metric> cachedMetrics = metadataCache.getMetricsByIds(metricIdList);
    Map<Long, Optional<Metric>> resultMap = new HashMap<>(metricIdSet.size());
    for (int i = 0; i < metricIdList.size(); i++) {
      Long metricId = metricIdList.get(i);
      com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric = cachedMetrics.get(i);
      if (cachedMetric == null) {
        logger.trace("Metric not found in cache: {}", metricId);
        resultMap.put(metricId, Optional.<Metric>absent());
      } else {
        // A hit is keyed by the cached metric's own id, a miss by the requested id.
        resultMap.put(cachedMetric.getId(), Optional.of(buildMetric(cachedMetric)));
      }
    }
    return resultMap;
  }

  public Optional<Metric> findByName(String backendId, int applicationId, String metricName) {
    // Resolution takes two cache lookups, name to id within the application and then id to metric;
    // a miss at either step yields absent.
    Long metricId = metadataCache.getMetricIdByName(applicationId, metricName);
    if (metricId == null) {
      logger.trace("Metric Id not found in cache with applicationId: {}, metricName: {}", applicationId, metricName);
      return Optional.absent();
    }

    com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric = metadataCache.getMetricById(metricId);
    if (cachedMetric == null) {
      logger.trace("Metric not found in cache: {}", metricId);
      return Optional.absent();
    }
    return Optional.of(buildMetric(cachedMetric));
  }


  public Long getMetricCountByPrefix(String backendId, MetricCountRequest metricCountRequest) {
    // The count comes straight from the query manager for the request's application and prefix.
    return metricQueryManager.countMetricsWithPrefix(metricCountRequest.getApplicationId(), metricCountRequest.getPrefix());
  }

  public Map<Long, Set<Long>> getAllVirtualMetricIds(String backendId) {
    throw new UnsupportedOperationException("This method cannot be called in embedded mode");
  }

  public Set<Long> getParentVirtualMetricIds(String backendId, long metricId) {
    // Asks the cache for a single-id batch and returns whatever that map holds under metricId;
    // with no entry, Map.get gives null rather than an empty set.
    Set<Long> parentVirtualMetricIds = metadataCache.getParentVirtualMetricIds(Collections.singleton(metricId)).get(metricId);
    return parentVirtualMetricIds;
  }

  public Optional<String> findMetricNameById(String backendId, long metricId) {
    com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric = metadataCache.getMetricById(metricId);
    if (cachedMetric == null) {
      logger.trace("Metric not found in cache: {}", metricId);
      return Optional.absent();
    }
    // cachedMetric is non-null here, and the function only extracts the metric's name.
    return Optional.of(cachedMetric).transform(new Function<com.appdynamics.metadata.protobuf.generated.MetricProto.Metric, String>() {
      @Override
      public
      @Nullable String apply(@Nullable com.appdynamics.metadata.protobuf.generated.MetricProto.Metric metric) {
        return metric.getName();
      }
    });
  }

  public Map<Long, Optional<String>> findMetricNamesByIds(String backendId, Set<Long> metricIdSet) {
    List<Long> metricIdList = new ArrayList<>(metricIdSet);
    List<com.appdynamics.metadata.protobuf.generated.MetricProto.Metric> cachedMetrics = metadataCache.getMetricsByIds(metricIdList);
    Map<Long, Optional<String>> resultMap = new HashMap<>(metricIdSet.size());
    // Same index pairing and keying as findAllByIds, but only each metric's name is kept.
    for (int i = 0; i < metricIdList.size(); i++) {
      Long metricId = metricIdList.get(i);
      com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric = cachedMetrics.get(i);
      if (cachedMetric == null) {
        logger.trace("Metric not found in cache: {}", metricId);
        resultMap.put(metricId, Optional.<String>absent());
      } else {
        resultMap.put(cachedMetric.getId(), Optional.of(cachedMetric).transform(new Function<com.appdynamics.metadata.protobuf.generated.MetricProto.Metric, String>() {
          @Override
          public
          @Nullable String apply(@Nullable com.appdynamics.metadata.protobuf.generated.MetricProto.Metric metric) {
            return metric.getName();
          }
        }));
      }
    }
    return resultMap;
  }


  private Metric buildMetric(com.appdynamics.metadata.protobuf.generated.MetricProto.Metric cachedMetric) {
    // The application id is stored as a long and cast to int, and the rollup and hole-handling
    // values are converted through each enum's valueOf.
    Metric.Builder builder = Metric.newBuilder().setId(cachedMetric.getId()).setApplicationId((int) cachedMetric.getApplicationId()).
      setClusterRollupType(ClusterRollupType.valueOf(cachedMetric.getClusterRollupType())).
      setTimeRollupType(TimeRollupType.valueOf(cachedMetric.getTimeRollupType())).
      setHoleHandlingType(HoleHandlingType.valueOf(cachedMetric.getHoleHandlingType()));
    return builder.build();
  }
}
