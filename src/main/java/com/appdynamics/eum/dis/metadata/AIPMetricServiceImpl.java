/*
 * Translates metric lookups and registrations between the DIS metric model and the controller's
 * metric subsystems. Reads of ids by name and of a metric by id go to the metadata cache, prefix
 * counts go to a cache-backed entity store, and registration goes to the metric query manager.
 * Enum values cross between the two models by number: getNumber and valueOf on registration, and
 * valueOf on the proto fields when a Metric is built.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.dis.caching.CacheName;
import com.appdynamics.dis.metadata.EntityStore;
import com.appdynamics.dis.metadata.EntityStoreFactory;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.ClusterRollupType;
import com.appdynamics.dis.metrics.HoleHandlingType;
import com.appdynamics.dis.metrics.Metric;
import com.appdynamics.dis.metrics.TimeRollupType;
import com.appdynamics.dis.metrics.metadata.MetricCountRequest;
import com.appdynamics.eum.dis.metadata.api.AIPMetricService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class AIPMetricServiceImpl implements AIPMetricService {

    private static final Logger logger = Logger.getLogger(AIPMetricServiceImpl.class.getName());
    /**
     * Returned by countMetricsWithPrefix when the store has no entry for the request.
     */
    private static long ZERO_COUNT = 0L;

    private final IMetadataCache metadataCache;
    private final IMetricQueryManagerInternal metricQueryManager;
    private final EntityStore<MetricCountRequest, Long> metricCountEntityStore;

    @Inject
    public AIPMetricServiceImpl(IMetadataCache metadataCache, IMetricQueryManagerInternal metricQueryManager,
                                EntityStoreFactory<MetricCountRequest, Long> metricCountRequestLongEntityStoreFactory) {
        this.metadataCache = metadataCache;
        this.metricQueryManager = metricQueryManager;
        this.metricCountEntityStore = metricCountRequestLongEntityStoreFactory.build(CacheName.METRIC_COUNT_BY_METRIC_COUNT_REQUEST);
    }

    @Override
    public List<Integer> findIdsByMetricNames(String controllerId, List<String> metricNames, long appId) {
        // The cache returns Long ids. Each is narrowed with intValue, and null entries stay null
        // in their place, so the output has the same length and order as the cache's list. For
        // example, [7L, null] becomes [7, null].
        List<Long> longIds = metadataCache.getMetricIdsByNames(appId, metricNames);
        return longIds.stream().map(id -> id != null ? id.intValue() : null).collect(Collectors.toList());
    }

    @Override
    public Optional<Metric> findById(String controllerId, long appId) {
        // appId is passed straight to getMetricById, and the result is converted and wrapped with
        // Optional.of, so this method never returns absent.
        return Optional.of(convertFromMetricProto(metadataCache.getMetricById(appId)));
    }

    @Override
    public long countMetricsWithPrefix(String controllerId, long applicationId, String prefix) {
        // applicationId is narrowed to int to build the request. For example, application 5 with
        // prefix "EUM|App" is looked up as request (5, "EUM|App"), and an absent entry gives 0.
        Optional<Long> countOptional = metricCountEntityStore.find(controllerId, MetricCountRequest.from((int)applicationId, prefix));
        if (countOptional.isPresent()) {
            return countOptional.get();
        }

        return ZERO_COUNT;
    }

    @Override
    public long[] registerMetricsDupsOk(String controllerId, String accountName, String accountKey, long appId,
            String[] metricNames, TimeRollupType[] timeRollupTypes, ClusterRollupType[] clusterRollupTypes,
            HoleHandlingType[] holeTypes, AgentType[] agentTypes, Long[] agentNodeIdOrMachineId, long[] accountWideMetricIds) {
        try {
            // Each DIS enum array is mapped element by element to the controller constant with the
            // same number, keeping length and order; names, agent node or machine ids and
            // account-wide ids pass through unchanged. For example, a time rollup whose
            // getNumber() is 1 becomes MetricTimeRollupType.valueOf(1).
            return metricQueryManager.registerMetricsDupsOk(appId, metricNames,
                    Arrays.stream(timeRollupTypes).map(x -> MetricTimeRollupType.valueOf(x.getNumber())).toArray(MetricTimeRollupType[]::new),
                    Arrays.stream(clusterRollupTypes).map(x -> MetricClusterRollupType.valueOf(x.getNumber())).toArray(MetricClusterRollupType[]::new),
                    Arrays.stream(holeTypes).map(x -> MetricHoleHandlingType.valueOf(x.getNumber())).toArray(MetricHoleHandlingType[]::new),
                    Arrays.stream(agentTypes).map(x -> com.fenvetra.ee.controller.api.constants.AgentType.valueOf(x.getNumber())).toArray(com.fenvetra.ee.controller.api.constants.AgentType[]::new),
                    agentNodeIdOrMachineId, accountWideMetricIds);
        } catch (ServerException e) {
            logger.log(Level.WARNING,"Error when accessing IMetricQueryManagerInternal.", e);
            // A ServerException reaches callers as an unchecked exception, not as a null result.
            throw new IllegalStateException("Error when accessing IMetricQueryManagerInternal.", e);
        }
    }

    /**
     * Copies only the application id (narrowed to int), the id and the three rollup and
     * hole-handling enums, each rebuilt with the DIS type's valueOf; no other proto field is
     * carried over.
     */
    private Metric convertFromMetricProto(MetricProto.Metric metricProto) {
        return Metric.newBuilder()
                .setApplicationId((int)metricProto.getApplicationId())
                .setClusterRollupType(ClusterRollupType.valueOf(metricProto.getClusterRollupType()))
                .setHoleHandlingType(HoleHandlingType.valueOf(metricProto.getHoleHandlingType()))
                .setId(metricProto.getId())
                .setTimeRollupType(TimeRollupType.valueOf(metricProto.getTimeRollupType()))
                .build();
    }


}
