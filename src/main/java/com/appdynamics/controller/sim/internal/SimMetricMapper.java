/*
 * Translates metric ids from one application to another by full metric name, using only metadata
 * cache lookups. remapSimMetricIdsToOtherAppMetricIdsIfNeeded works on RawMetricIdentifier DTOs,
 * the two remapMetrics overloads on bare ids. For a sim node, determineNodeRemapStrategy looks at
 * the node's machine and the dedup config to choose between all absent, identity, or remapping by
 * name. The application-to-sim overload always remaps by name, optionally limited to a path
 * prefix. Every result is keyed by the requested id, with absent meaning no counterpart.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps metrics between an application and a sim application. A metric of one application maps
 * to the metric of the same name (full metric path) in the other one.
 */
@Singleton
public class SimMetricMapper implements ISimMetricMapperInternal {

    private static final Logger log = LoggerFactory.getLogger(SimMetricMapper.class);

    private final IMetadataCache metadataCache;
    private final ISimMetricDedupConfigInternal simMetricDedupConfig;

    @Inject
    public SimMetricMapper(IMetadataCache metadataCache, ISimMetricDedupConfigInternal simMetricDedupConfig) {
        this.metadataCache = metadataCache;
        this.simMetricDedupConfig = simMetricDedupConfig;
    }

    /**
     * A metric already in the destination application keeps its identifier; one of another
     * application gets the identifier of the metric of the same name in the destination, if there
     * is one.
     */
    @Override
    public Map<Long, Optional<RawMetricIdentifier>> remapSimMetricIdsToOtherAppMetricIdsIfNeeded(Collection<RawMetricIdentifier> dtos,
                                                                                                 long destinationSimApplicationId) throws ServerException {
        // Keyed by source id, so when two DTOs share an id the later one's entry wins.
        Map<Long, Optional<RawMetricIdentifier>> result = new HashMap<>();
        // Collecting into a set asks the cache once per distinct id.
        Set<Long> metricIds = new HashSet<>();
        for (RawMetricIdentifier dto : dtos) {
            metricIds.add(dto.getId());
        }
        Map<Long, Optional<MetricProto.Metric>> metrics = metadataCache.getMetricsMapByIds(metricIds);
        for (RawMetricIdentifier dto : dtos) {
            Optional<MetricProto.Metric> metric = metrics.get(dto.getId());
            // A metric the cache does not know, whether missing from the map or absent, gets no
            // counterpart.
            if (metric == null || !metric.isPresent()) {
                result.put(dto.getId(), Optional.<RawMetricIdentifier>absent());
                continue;
            }
            // The same DTO instance is returned as is, not a copy.
            if (metric.get().getApplicationId() == destinationSimApplicationId) {
                result.put(dto.getId(), Optional.of(dto));
                continue;
            }
            // One cache lookup per DTO, unlike remapByName, which resolves all names in a single
            // call.
            Long destinationMetricId = metadataCache.getMetricIdByName(destinationSimApplicationId, metric.get().getName());
            if (destinationMetricId == null) {
                result.put(dto.getId(), Optional.<RawMetricIdentifier>absent());
                continue;
            }
            // The copy keeps the name, rollup, hole and agent types and changes only the id: id 42
            // named "A|B" in app 3, with "A|B" as 77 in destination 9, maps 42 to a copy with id
            // 77.
            RawMetricIdentifier remapped = new RawMetricIdentifier(dto.getName(), dto.getTimeRollupType(), dto.getClusterRollupType(),
                    dto.getHoleType(), dto.getAgentType());
            remapped.setId(destinationMetricId);
            result.put(dto.getId(), Optional.of(remapped));
        }
        return result;
    }

    @Override
    public NodeMetricRemapStrategy determineNodeRemapStrategy(long simNodeId) throws ServerException {
        NodeProto.Node node = metadataCache.getNodeById(simNodeId);
        if (node == null || !node.hasMachine()) {
            // An unknown node or one not bound to a machine has nothing to remap, so the caller
            // gets absent for every metric.
            return NodeMetricRemapStrategy.SKIP_NODE;
        }
        return simMetricDedupConfig.isDedupEnabledForNode(simNodeId)
                ? NodeMetricRemapStrategy.REQUIRES_REMAP
                : NodeMetricRemapStrategy.SKIP_REMAP;
    }

    /**
     * Maps metrics of a sim node: not at all for a node that is skipped, to themselves for a node
     * without dedup or when no destination is given, else to the metrics of the same name in the
     * destination application.
     */
    @Override
    public Map<Long, Optional<Long>> remapMetrics(long simApplicationId, long simNodeId, Set<Long> requestedSimMetricIds,
                                                  Optional<Long> destinationSimApplicationId) {
        NodeMetricRemapStrategy strategy;
        try {
            // This overload declares no ServerException, so a failure is logged and falls back to
            // identity mapping instead of propagating.
            strategy = determineNodeRemapStrategy(simNodeId);
        } catch (ServerException e) {
            log.warn("Could not determine the remap strategy of sim node {}", simNodeId, e);
            strategy = NodeMetricRemapStrategy.SKIP_REMAP;
        }
        Map<Long, Optional<Long>> result = new HashMap<>();
        if (strategy == NodeMetricRemapStrategy.SKIP_NODE) {
            for (Long metricId : requestedSimMetricIds) {
                result.put(metricId, Optional.<Long>absent());
            }
            return result;
        }
        // Identity mapping when no remap is needed, no destination is given, or it is the source
        // itself: sim app 4 with destination 4 gives {10→10, 11→11}.
        if (strategy == NodeMetricRemapStrategy.SKIP_REMAP || !destinationSimApplicationId.isPresent()
                || destinationSimApplicationId.get() == simApplicationId) {
            for (Long metricId : requestedSimMetricIds) {
                result.put(metricId, Optional.of(metricId));
            }
            return result;
        }
        // No prefix is passed, so every known metric is looked up by name.
        return remapByName(requestedSimMetricIds, destinationSimApplicationId.get(), Optional.<String>absent());
    }

    @Override
    public Map<Long, Optional<Long>> remapMetrics(long applicationId, long accountId, long simApplicationId,
                                                  Set<Long> requestedMetricIds, Optional<String> metricPathPrefix) {
        // applicationId and accountId only appear in the trace log; the mapping depends on the
        // metric ids, the sim application and the prefix.
        Map<Long, Optional<Long>> result = remapByName(requestedMetricIds, simApplicationId, metricPathPrefix);
        log.trace("Remapped metrics {} of application {} of account {} to sim application {}: {}",
                requestedMetricIds, applicationId, accountId, simApplicationId, result);
        return result;
    }

    /**
     * The metric of the same name in the destination application for each metric, limited to
     * the metrics whose name starts with the prefix when one is given.
     */
    private Map<Long, Optional<Long>> remapByName(Set<Long> metricIds, long destinationApplicationId, Optional<String> metricPathPrefix) {
        Map<Long, Optional<Long>> result = new HashMap<>();
        Map<Long, Optional<MetricProto.Metric>> metrics = metadataCache.getMetricsMapByIds(metricIds);
        // namedIds and names are parallel lists, and the destination ids below are read back by
        // the same index i.
        List<Long> namedIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Long metricId : metricIds) {
            Optional<MetricProto.Metric> metric = metrics.get(metricId);
            // The prefix test is a plain startsWith on the full path: prefix "A|" keeps "A|B" and
            // drops "C|A|B", which gets absent.
            if (metric == null || !metric.isPresent()
                    || (metricPathPrefix.isPresent() && !metric.get().getName().startsWith(metricPathPrefix.get()))) {
                result.put(metricId, Optional.<Long>absent());
            } else {
                namedIds.add(metricId);
                names.add(metric.get().getName());
            }
        }
        // Skips the cache call when nothing is left to look up, leaving the result empty or all
        // absent.
        if (!names.isEmpty()) {
            List<Long> destinationIds = metadataCache.getMetricIdsByNames(destinationApplicationId, names);
            for (int i = 0; i < namedIds.size(); i++) {
                // fromNullable turns a null entry, a name with no metric in the destination, into
                // absent.
                result.put(namedIds.get(i), Optional.fromNullable(destinationIds.get(i)));
            }
        }
        return result;
    }
}
