/*
 * Reads node, agent and sim-node metadata from the metadata cache and the sim mapper services, and
 * converts the cached protobuf records into the metrics model types through the private toNode and
 * toAgent builders. Lookups that miss the cache log the miss and return an absent Guava Optional
 * instead of throwing. The two Observable methods compute their answer eagerly on the calling
 * thread and wrap it in an already-completed Observable. A ServerException from either mapper is
 * logged and turned into a fallback: absent for the sim node, SKIP_REMAP for the mapping strategy.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.controller.sim.internal.ISimMetricMapperInternal;
import com.appdynamics.controller.sim.internal.NodeMetricRemapStrategy;
import com.appdynamics.dis.metrics.AccountId;
import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.AgentVersion;
import com.appdynamics.dis.metrics.MetricMappingType;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.metadata.NodesView;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

@Singleton
class NodesViewImpl implements NodesView {

    private final IMetadataCache cache;
    private final ISimMetricMapperInternal simMetricMapper;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    private final Logger logger = LoggerFactory.getLogger(NodesViewImpl.class);

    @Inject
    NodesViewImpl(IMetadataCache cache,
                  ISimMetricMapperInternal simMetricMapper,
                  ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper) {
        this.cache = cache;
        this.simMetricMapper = simMetricMapper;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
    }

    @Override
    public List<Node> findByMachineId(String backendId, int machineId) {
        // The ids go into a HashSet first, so duplicate ids reported for the machine are looked up
        // only once, and the result order follows set iteration rather than the cache's order.
        Set<Long> nodesForMachine = new HashSet<>();
        nodesForMachine.addAll(cache.getRegisteredNodesForMachine(machineId));
        logger.trace("Nodes : {} mapped to machine: {}", nodesForMachine, machineId);
        List<Node> nodes = new ArrayList<>(nodesForMachine.size());
        for (Long nodeId : nodesForMachine) {
            NodeProto.Node cachedNode = cache.getNodeById(nodeId);
            // A node id registered for the machine but absent from the cache is skipped, so the
            // list can be shorter than the id set: ids {4, 7} with only 4 cached yield one Node.
            if (cachedNode == null) {
                logger.warn("Node missing from cache: {}", nodeId);
                continue;
            }
            Node node = toNode(cachedNode);
            nodes.add(node);
        }
        return nodes;
    }

    @Override
    public Set<Node> findByTierId(String backendId, int tierId) {
        throw new UnsupportedOperationException("We don't expect this method to be called.");
    }

    @Override
    public Observable<Optional<Node>> findAssociatedSimNode(String backendId, int machineId) {
        // Observable.just takes a value already computed, so the lookup runs when this method is
        // called, not on subscription, and every subscriber sees that same value.
        return Observable.just(findAssociatedSimNodeInternal(backendId, machineId));
    }

    @Override
    public Optional<Node> findById(String backendId, int nodeId) {
        NodeProto.Node cachedNode = cache.getNodeById(nodeId);
        if (cachedNode == null) {
            logger.trace("Node missing from cache: {}", nodeId);
            return Optional.absent();
        } else {
            return Optional.of(toNode(cachedNode));
        }
    }

    @Override
    public Optional<Agent> findAgentForNodeId(String backendId, int nodeId) {
        AgentProto.Agent cachedAgent = cache.getAgentForNode(nodeId);
        if (cachedAgent == null) {
            logger.trace("Agent missing for node: {}", nodeId);
            return Optional.absent();
        } else {
            return Optional.of(toAgent(cachedAgent));
        }
    }

    @Override
    public Observable<Optional<MetricMappingType>> findMappingStrategy(String backendId, int nodeId) {
        return Observable.just(findMappingStrategyInternal(backendId, nodeId));
    }

    private Optional<Node> findAssociatedSimNodeInternal(String backendId, int machineId) {
        try {
            // Two steps in order: the mapper gives the sim node id for the machine, then the cache
            // gives that node. The result is absent if either step finds nothing or the mapper
            // throws ServerException.
            Optional<Long> simNodeId = this.simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceId(machineId);
            if (simNodeId.isPresent()) {
                logger.trace("Sim node with id: {} found for machine: {}", simNodeId.get(), machineId);
                NodeProto.Node cachedNode = cache.getNodeById(simNodeId.get());
                if (cachedNode != null) {
                    return Optional.of(toNode(cachedNode));
                }
            }
        } catch (ServerException e) {
            logger.warn("Exception while fetching Sim node for machineId: {}", machineId);
        }
        return Optional.absent();
    }

    private Optional<MetricMappingType> findMappingStrategyInternal(String backendId, int nodeId) {
        try {
            NodeMetricRemapStrategy strategy = this.simMetricMapper.determineNodeRemapStrategy(nodeId);
            logger.trace("Mapping strategy for  node: {} is: {}", nodeId, strategy);
            // The strategy is converted by enum constant name, so MetricMappingType needs a
            // constant with the same name as each NodeMetricRemapStrategy value; otherwise valueOf
            // throws IllegalArgumentException, which this catch does not handle.
            return Optional.of(MetricMappingType.valueOf(strategy.name()));
        } catch (ServerException e) {
            logger.error("Error while fetching metric mapping strategy for nodeId: " + nodeId, e);
            // On failure the result is still present, as SKIP_REMAP, so this path never returns an
            // absent Optional.
            return Optional.of(MetricMappingType.SKIP_REMAP);
        }
    }

    private Node toNode(NodeProto.Node cachedNode) {
        // The cached ids are long values and are narrowed with (int) casts for the model builder;
        // the account id is wrapped in its own AccountId message.
        Node.Builder builder = Node.newBuilder().setId((int) cachedNode.getId())
                .setTierId((int) cachedNode.getTier())
                .setAppId((int) cachedNode.getApplication())
                .setName(cachedNode.getName())
                .setMachineId((int) cachedNode.getMachine())
                .setAccount(AccountId.newBuilder().setId((int) cachedNode.getAccount()).build());
        return builder.build();
    }

    private Agent toAgent(AgentProto.Agent cachedAgent) {
        // The cached agent type goes through AgentType.valueOf, and the four version parts (major,
        // minor, point, agent point) are copied one-to-one into AgentVersion.
        Agent.Builder builder = Agent.newBuilder().setType(AgentType.valueOf(cachedAgent.getType()))
                .setVersion(AgentVersion.newBuilder()
                        .setMajorRelease(cachedAgent.getVersion().getMajor())
                        .setMinorRelease(cachedAgent.getVersion().getMinor())
                        .setPointRelease(cachedAgent.getVersion().getPoint())
                        .setAgentPointRelease(cachedAgent.getVersion().getAgentPoint())
                        .build());
        return builder.build();
    }
}
