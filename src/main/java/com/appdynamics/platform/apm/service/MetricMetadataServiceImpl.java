/*
 * Looks up metric metadata from the injected metadata cache. getMetricEntities merges several id
 * sets into one sorted list without duplicates and fetches all those metrics in a single cache
 * call. It then keys each returned metric by its own id. Availability metric ids are passed
 * straight through from the cache.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.apm.IMetricMetadataService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class MetricMetadataServiceImpl implements IMetricMetadataService {

    @Inject
    private IMetadataCache entityCache;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, MetricProto.Metric> getMetricEntities(Collection<Set<Long>> metricIds) {

        // Null or empty input returns an immutable empty map without touching the cache.
        if (metricIds == null || metricIds.size() == 0) {
            return Collections.emptyMap();
        }
        // A TreeSet removes duplicates across sets and keeps ids ascending; for example, {5, 3}
        // and {3, 8} become [3, 5, 8].
        Set<Long> allMetricIds = new TreeSet<>();
        for (Set<Long> metricIdSet : metricIds) {
            // A null set inside the collection is skipped rather than failing addAll.
            if (metricIdSet == null) {
                continue;
            }
            allMetricIds.addAll(metricIdSet);
        }

        List<MetricProto.Metric> metrics = entityCache.getMetricsByIds(new ArrayList<>(allMetricIds));
        // A LinkedHashMap keeps the order of the returned list. Null entries in that list are
        // skipped and add no key.
        Map<Long, MetricProto.Metric> metricMap = new LinkedHashMap<>();
        for (MetricProto.Metric metric : metrics) {
            if (metric != null) {
                metricMap.put(metric.getId(), metric);
            }
        }

        return metricMap;
    }

    @Override
    public Map<Long, Long> getAvailabilityMetricIdsForMetrics(Collection<MetricProto.Metric> metrics) {
        return entityCache.getAvailabilityMetricIdsForMetrics(metrics);
    }
}
