/*
 * Clears the historical flag on a machine and its nodes when they report, unless the machine
 * instance manager says the machine is eligible for reuse. The agent type decides two things:
 * whether the reuse check is made as an app-agent request, and whether the machine record itself
 * is marked as well as its nodes.
 */
package com.appdynamics.dis.metadata;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Singleton
public class EntityHistoryStatusNotificationImpl implements EntityHistoryStatusNotification {
    private final IMachineInstanceManager machineInstanceManagerBean;
    /**
     * Built once from every app agent type; a null or unlisted type counts as a non-app-agent
     * request.
     */
    private static final Set<AgentType> appAgentTypes = new HashSet<>(Arrays.asList(AgentType.getAllAppAgents()));

    @Inject
    EntityHistoryStatusNotificationImpl(IMachineInstanceManager machineInstanceManagerBean) {
        this.machineInstanceManagerBean = machineInstanceManagerBean;
    }

    @Override
    public void notify(AgentType agentType, long machineID, List<Long> nodeIDS) {
        boolean appAgentRequest = isAppAgentRequest(agentType);
        boolean isMachineEligibleForReuse = machineInstanceManagerBean.isMachineEligibleForReuse(machineID, appAgentRequest);

        // A machine eligible for reuse is left untouched, and so are all of its nodes.
        if (isMachineEligibleForReuse) {
            return;
        }

        // Only machine-agent reports mark the machine record itself; other agent types update just
        // the listed nodes.
        if (agentType == AgentType.MACHINE_AGENT) {
            machineInstanceManagerBean.markMachineNonHistorical(machineID);
        }

        for (long nodeID : nodeIDS) {
            machineInstanceManagerBean.markNodeNonHistorical(nodeID, agentType);
        }
    }

    private boolean isAppAgentRequest(AgentType agentType) {
        if (agentType != null && appAgentTypes.contains(agentType)) {
            return true;
        }
        return false;
    }
}
