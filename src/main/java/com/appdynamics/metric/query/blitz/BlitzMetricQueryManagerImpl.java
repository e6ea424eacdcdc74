/*
 * Finds the nodes of an account that still report and the nodes that may be deleted.
 * getLivingNodes gathers the account's node ids from both historical states. For the app agent and
 * for the machine agent, it reads that agent's availability metrics for every node over the past
 * retention hours and keeps the nodes with a slice whose count is above zero.
 * findNodesToDeleteIfNoDataPresent reads no data: it subtracts the per-type reported nodes from
 * one state's node set.
 */
package com.appdynamics.metric.query.blitz;

import com.appdynamics.blitz.shared.constants.BlitzAgentType;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.metric.query.spi.TemporaryControllerBeansBridge;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Tells living nodes from the availability metrics of their agents: a node lives when one of the
 * availability metrics of the agent type has a value within the retention period (in hours),
 * read as one rolled-up slice per metric.
 */
@Singleton
public class BlitzMetricQueryManagerImpl implements BlitzMetricQueryManager {

    static final int PARALLEL_THREADS = 4;
    static final long TIMEOUT_SECONDS = 300;

    private final Provider<TemporaryControllerBeansBridge> bridgeProvider;

    @Inject
    public BlitzMetricQueryManagerImpl(Provider<TemporaryControllerBeansBridge> bridgeProvider) {
        this.bridgeProvider = bridgeProvider;
    }

    @Override
    public Map<BlitzAgentType, Collection<Long>> getLivingNodes(long accountId, int nodeRetentionPeriod) {
        TemporaryControllerBeansBridge bridge = bridgeProvider.get();
        // The nodes fetched with the flag false and with the flag true are united, so a node in
        // either state is checked.
        Set<Long> nodeIds = new HashSet<>(bridge.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, false));
        nodeIds.addAll(bridge.getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, true));
        long end = System.currentTimeMillis();
        // Example: a retention of 24 ends the range now and starts it 86,400,000 ms earlier.
        TimeRangeSpecifier range = new TimeRangeSpecifier(end - TimeUnit.HOURS.toMillis(nodeRetentionPeriod), end);
        // Only the two agent types are filled; any other type has no entry in the result.
        Map<BlitzAgentType, Collection<Long>> living = new EnumMap<>(BlitzAgentType.class);
        living.put(BlitzAgentType.APP_AGENT, findReportingNodes(bridge, nodeIds,
                bridge.getAllAppAgentAvailabilityMetricsForAccount(accountId), range));
        living.put(BlitzAgentType.MACHINE_AGENT, findReportingNodes(bridge, nodeIds,
                bridge.getAllMachineAgentAvailabilityMetricsForAccount(accountId), range));
        return living;
    }

    @Override
    public Map<BlitzAgentType, Collection<Long>> findNodesToDeleteIfNoDataPresent(long accountId, boolean softDelete,
                                                                                 Map<BlitzAgentType, Collection<Long>> reportedNodes) {
        // A soft delete passes false as the flag of the node state, otherwise true.
        Set<Long> candidates = bridgeProvider.get().getAllManagedNodeIdsOfHistoricalStateForAccount(accountId, !softDelete);
        Map<BlitzAgentType, Collection<Long>> toDelete = new EnumMap<>(BlitzAgentType.class);
        for (BlitzAgentType agentType : BlitzAgentType.values()) {
            // Each agent type gets a fresh copy, so removing one type's reported nodes leaves the
            // candidates of the other types whole.
            Set<Long> nodes = new HashSet<>(candidates);
            // A null map, or a type absent from it, removes nothing, so that type gets every
            // candidate.
            Collection<Long> reported = reportedNodes == null ? null : reportedNodes.get(agentType);
            if (reported != null) {
                nodes.removeAll(reported);
            }
            toDelete.put(agentType, nodes);
        }
        return toDelete;
    }

    private static Set<Long> findReportingNodes(TemporaryControllerBeansBridge bridge, Set<Long> nodeIds, Set<Long> availabilityMetrics,
                                                TimeRangeSpecifier range) {
        // Returns early, without creating a reader, when there is nothing to ask for.
        if (nodeIds.isEmpty() || availabilityMetrics == null || availabilityMetrics.isEmpty()) {
            return Collections.emptySet();
        }
        Map<Long, Set<Long>> metricIdsByNode = new HashMap<>(nodeIds.size());
        for (Long nodeId : nodeIds) {
            // Every node maps to the same metric set instance, so each node is asked for all
            // availability metrics.
            metricIdsByNode.put(nodeId, availabilityMetrics);
        }
        MetricDataReader reader = bridge.createMySqlMetricDataReader(PARALLEL_THREADS, false);
        Map<Long, Collection<MetricDataV2>> data;
        try {
            data = reader.read(EntityType.APPLICATION_COMPONENT_NODE, metricIdsByNode, range, 60, true,
                    Duration.ofSeconds(TIMEOUT_SECONDS));
        } catch (ServerException e) {
            // The checked read failure becomes unchecked and names the nodes, so it propagates out
            // of getLivingNodes.
            throw new IllegalStateException("Unable to read the availability of nodes " + nodeIds, e);
        }
        Set<Long> reporting = new HashSet<>();
        // Only nodes present in the result can be reporting; a node absent from it is treated as
        // not living.
        for (Map.Entry<Long, Collection<MetricDataV2>> entry : data.entrySet()) {
            if (hasValue(entry.getValue())) {
                reporting.add(entry.getKey());
            }
        }
        return reporting;
    }

    private static boolean hasValue(Collection<MetricDataV2> metricData) {
        for (MetricDataV2 data : metricData) {
            for (MetricDataTimesliceV2 slice : data.getDataTimeslices()) {
                // A slice counts only when it has a value whose count is above zero; a value that
                // is present with count 0 does not.
                if (slice.getMetricValue() != null && slice.getMetricValue().getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
