/*
 * Keeps application nodes and tiers in step with database-monitoring sync events. On an update,
 * only a standalone server has its node and machine updated from its monitor config. On a delete,
 * the node is removed, and then its tier is removed as well when no other node remains in it,
 * unless the tier is named "Database Monitoring".
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerRole;
import com.appdynamics.topology.api.NodeDeleteService;
import com.google.common.eventbus.Subscribe;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.SyncEvent;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.Collections;
import java.util.Map;

public final class NodeAndTierSubscriber {
    private final IApplicationComponentManagerInternal appCompMgr;
    private final NodeDeleteService nodeDeleteService;

    public NodeAndTierSubscriber(IApplicationComponentManagerInternal appCompMgr, NodeDeleteService nodeDeleteService) {
        this.appCompMgr = appCompMgr;
        this.nodeDeleteService = nodeDeleteService;
    }

    @Subscribe
    public void updateNodeThenTierIfNecessary(SyncEvent.UpdateNodeThenTier event) throws ServerException {
        // The details are a pair whose key is the monitor config and whose value is the server it
        // belongs to.
        Map.Entry<DBMonitorConfig, DBServer> details = (Map.Entry) event.getDetails();
        DBServer server = details.getValue();
        // Servers with any other role return early, so their nodes are never updated here.
        if (server.getRole() != DBServerRole.STANDALONE) {
            return;
        }
        appCompMgr.updateDBMonStandaloneNodeAndMachineIfExist(server.getNodeId(), details.getKey());
    }

    @Subscribe
    public void deleteNodeThenTierIfNecessary(SyncEvent.DeleteNodeThenTierIfNecessary event) throws ServerException {
        Long nodeId = event.getDetails();
        // The node summary is read before the deletion because its component id and tier name are
        // still needed after the node is gone.
        ApplicationComponentNode node = appCompMgr.getApplicationComponentNodeSummaryInternal(nodeId);
        // An id that resolves to no node ends the handler with no action, so a repeated delete for
        // the same node does nothing.
        if (node == null) {
            return;
        }
        nodeDeleteService.deleteNodes(Collections.singletonList(nodeId));

        // tier
        if ("Database Monitoring".equals(node.getApplicationComponentName())) {
            return;
        }

        ApplicationComponentNode[] nodes = appCompMgr.getApplicationComponentNodesByComponentId(node.getComponentId());
        // The tier goes when the lookup returns nothing or only the node just deleted. For
        // example, nodes=[id 7] with nodeId 7 deletes the tier, while two entries keep it.
        if (nodes.length == 0 || (nodes.length == 1 && nodes[0].getId() == nodeId.longValue())) {
            appCompMgr.deleteApplicationComponent(node.getComponentId());
        }
    }
}
