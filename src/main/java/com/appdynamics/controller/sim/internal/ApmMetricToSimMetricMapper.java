/*
 * Maps a metric reported on an APM node to the matching metric on the sim node of the machine that
 * node runs on. The caller first asks shouldRemapMetricScopePair, which remaps only when dedup is
 * on for the node and the node is outside any sim application. getRemappedMetricScopePair then
 * takes the node's machine, the sim node mapped to that machine, the sim application of the node's
 * account, and the metric of the same name in that application. Any gap along the way yields an
 * absent result rather than an error.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.metrics.IApmMetricToSimMetricMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Maps a metric of an APM node, during ingestion, to the sim node of the machine the APM node
 * runs on and to the metric of the same name in the sim application of the account.
 */
@Singleton
public class ApmMetricToSimMetricMapper implements IApmMetricToSimMetricMapper {

    /**
     * Sentinel returned by getSimNodeIdByApmNodeId when the node is not cached, has no machine, or
     * its machine has no sim node. Real node ids are compared against it, so it must stay outside
     * the range of valid ids.
     */
    static final long NO_SIM_NODE = -1L;

    private final IMetadataCache metadataCache;
    private final ISimMetricDedupConfigInternal simMetricDedupConfig;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;

    @Inject
    public ApmMetricToSimMetricMapper(IMetadataCache metadataCache, ISimMetricDedupConfigInternal simMetricDedupConfig,
                                      ISimApplicationManagerInternal simApplicationManager,
                                      ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper) {
        this.metadataCache = metadataCache;
        this.simMetricDedupConfig = simMetricDedupConfig;
        this.simApplicationManager = simApplicationManager;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
    }

    @Override
    public Optional<MetricScopePair> getRemappedMetricScopePair(MetricScopePair toRemap) throws ServerException {
        IEntityDefinition scope = toRemap.getScope();
        // Only node-scoped metrics can be remapped, since the target is always a sim node. A tier
        // or application scope, or a null scope, is passed over.
        if (scope == null || scope.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE) {
            return Optional.absent();
        }
        NodeProto.Node apmNode = metadataCache.getNodeById(scope.getEntityId());
        if (apmNode == null) {
            return Optional.absent();
        }
        // This resolves the machine's sim node through the machine mapper, which reads from its
        // own cache first and falls back to the database.
        long simNodeId = getSimNodeIdByApmNodeId(apmNode.getId());
        if (simNodeId == NO_SIM_NODE) {
            return Optional.absent();
        }
        Optional<Long> simApplicationId = simApplicationManager.getSimApplicationId(apmNode.getAccount());
        MetricProto.Metric apmMetric = metadataCache.getMetricById(toRemap.getMetricId());
        if (!simApplicationId.isPresent() || apmMetric == null) {
            return Optional.absent();
        }
        // The match is by metric name within the sim application. For example, metric 501 named
        // "CPU|Busy" on APM node 12 on machine 7, with machine 7 mapped to sim node 40 and sim
        // application 3 holding "CPU|Busy" as metric 900, becomes metric 900 scoped to node 40.
        Long simMetricId = metadataCache.getMetricIdByName(simApplicationId.get(), apmMetric.getName());
        if (simMetricId == null) {
            return Optional.absent();
        }
        // The scope keeps the node entity type but points at the sim node, so downstream code
        // treats the result as an ordinary node metric.
        return Optional.of(new MetricScopePair(simMetricId, new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, simNodeId)));
    }

    /**
     * Metrics of nodes of APM applications whose machine has dedup enabled are remapped.
     */
    @Override
    public boolean shouldRemapMetricScopePair(MetricScopePair toRemap) {
        IEntityDefinition scope = toRemap.getScope();
        // The global dedup flag is checked first, so the metadata cache is not read at all while
        // dedup is off for every machine agent type.
        if (!simMetricDedupConfig.isDedupEnabledForAnyMachineAgentType() || scope == null
                || scope.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE) {
            return false;
        }
        NodeProto.Node node = metadataCache.getNodeById(scope.getEntityId());
        // Nodes that already belong to a sim application are excluded, so sim metrics are never
        // remapped onto themselves.
        return node != null && !simApplicationManager.isSimApplication(node.getApplication())
                && simMetricDedupConfig.isDedupEnabledForNode(node.getId());
    }

    @Override
    public long getSimNodeIdByApmNodeId(long apmNodeId) {
        NodeProto.Node apmNode = metadataCache.getNodeById(apmNodeId);
        if (apmNode == null || !apmNode.hasMachine()) {
            return NO_SIM_NODE;
        }
        // The mapper is keyed by the node's account, so machines of another account never resolve.
        Optional<Long> simNodeId = simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceId(apmNode.getAccount(), apmNode.getMachine());
        return simNodeId.isPresent() ? simNodeId.get() : NO_SIM_NODE;
    }
}
