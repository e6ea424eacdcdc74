package com.appdynamics.netviz.api.config;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

@TSCodeGen(exclude=true)
public interface INetVizAgentManager {

    void createAgentNodeMapping(NetVizAgent agent, Long accountId) throws ServerException;

    /**
     * Absence is expressed through the Optional; the key is the unique host identifier string.
     */
    Optional<NetVizAgent> getAgentByHostId(String uniqueHostIdentifier);

    /**
     * @param agentIds : Set of netviz Agent Ids for which config Action Status needs to be fetched.
     * @return Map of {NetViz Agent Id: latest Config Action Status}
     */
    Map<Long, List<NetVizAgentConfigAction>> getLastAgentConfigActionStatus(Set<Long> agentIds) throws ServerException;

    Map<Long, List<String>> getApplicationsByAgentId(Set<Long> agentIds);

    /**
     * A config action can be applied to a set of agent ids, giving one state per id, or to a
     * single node id.
     */
    Optional<Map<Long, NetVizAgentConfigActionState>> configureAgentActionByAgentIds(Set<Long> agentIds, NetVizAgentConfigAction configAction) throws ServerException;

    NetVizAgentConfigActionState configureAgentActionByNodeId(Long nodeId, NetVizAgentConfigAction configAction) throws ServerException;

    long createOrUpdateAgentInfo(Long agentId, Long tenantId, NetVizAgent netVizAgent) throws ServerException;

    /*
     * Creates or updates the netviz agent config action status and returns
     * the resulting config action states by agent id.
     */
    Map<Long, NetVizAgentConfigActionState> createOrUpdateAgentConfigActionStatus(Long tenantId, Map<Long, NetVizAgentConfigActionStatus> agentConfigActionStatusMap) throws ServerException;

    /**
     * Account-level cleanup hook taking the same kind of account id as createAgentNodeMapping.
     */
    void handleAccountDelete(Long accounId);
}
