package com.appdynamics.controller.sim.internal;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Metric dedup of machine agents: the machine agent types whose metrics are registered once per
 * account and remapped onto the nodes of the sim application. The types are read from a system
 * property (comma separated agent type names); with none set, dedup is off for every type.
 */
@Singleton
public class SimMetricDedupConfig implements ISimMetricDedupConfigInternal {

    public static final String DEDUP_ENABLED_AGENT_TYPES_PROPERTY = "appdynamics.controller.sim.metrics.dedup.agent.types";

    private static final Logger log = LoggerFactory.getLogger(SimMetricDedupConfig.class);

    private final IMetadataCache metadataCache;

    @Inject
    public SimMetricDedupConfig(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    @Override
    public boolean isDedupEnabledForAnyMachineAgentType() {
        return !getDedupEnabledAgentTypes().isEmpty();
    }

    @Override
    public boolean isDedupEnabledForMachineAgentType(AgentType agentType) {
        return agentType != null && getDedupEnabledAgentTypes().contains(agentType);
    }

    /**
     * Dedup applies to a node when the machine it runs on has a machine agent of a dedup type.
     */
    @Override
    public boolean isDedupEnabledForNode(long nodeId) {
        if (!isDedupEnabledForAnyMachineAgentType()) {
            return false;
        }
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null || !node.hasMachine()) {
            return false;
        }
        MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(node.getMachine());
        if (machine == null || !machine.hasAgent()) {
            return false;
        }
        try {
            return isDedupEnabledForMachineAgentType(AgentType.valueOf(machine.getAgent()));
        } catch (IllegalArgumentException e) {
            log.debug("Unknown agent type {} on machine {}", machine.getAgent(), machine.getId());
            return false;
        }
    }

    private Set<AgentType> getDedupEnabledAgentTypes() {
        Set<AgentType> types = EnumSet.noneOf(AgentType.class);
        String value = System.getProperty(DEDUP_ENABLED_AGENT_TYPES_PROPERTY);
        if (value == null) {
            return types;
        }
        for (String name : Splitter.on(',').trimResults().omitEmptyStrings().split(value)) {
            try {
                types.add(AgentType.valueOf(name));
            } catch (IllegalArgumentException e) {
                log.warn("Ignoring unknown agent type {} in {}", name, DEDUP_ENABLED_AGENT_TYPES_PROPERTY);
            }
        }
        return types;
    }
}
