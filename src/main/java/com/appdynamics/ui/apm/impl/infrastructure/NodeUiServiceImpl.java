/*
 * Reads and changes the nodes of tiers for the UI. Most methods forward to the application
 * component manager, which getComponentManager looks up from the service locator on each call.
 * Node types and agent re-registration come from beans fetched through UiServiceLocator.getBean,
 * and machine agents, agent operations, incidents and health metrics come from other locator
 * services. Time ranges arrive as URL parameter strings and are parsed with
 * getTimeRangeFromUrlParam before any query. getNodesIISAppPoolDataForComponent joins the tier,
 * its nodes and their incident severities into one row per node.
 */
package com.appdynamics.ui.apm.impl.infrastructure;

import com.appdynamics.ui.api.apm.infrastructure.NodeIISAppPoolData;
import com.appdynamics.ui.api.apm.infrastructure.NodeUiService;
import com.appdynamics.ui.apm.impl.component.ComponentUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.AvailabilityDataSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nodes of a tier: read, changed, moved and deleted through the application component manager,
 * with their agents, health and availability.
 */
public class NodeUiServiceImpl extends AUiService implements NodeUiService {

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesByComponentId(long tierId) throws ServerException {
        return getComponentManager().getApplicationComponentNodesByComponentId(tierId);
    }

    /**
     * Deletion is left wholly to the component manager; nothing here checks the id first.
     */
    @Override
    public void deleteNode(long nodeId) throws ServerException {
        getComponentManager().deleteApplicationComponentNode(nodeId);
    }

    @Override
    public PerformanceStateSummary getNodePerformanceState(long nodeId, String timeRange) throws ServerException {
        // Reuses the tier code's node health query with a one-element id set.
        return ComponentUiServiceImpl.getNodesHealth(this, Collections.singleton(nodeId), getTimeRangeFromUrlParam(timeRange));
    }

    @Override
    public ApplicationComponentNode getApplicationComponentNodeById(long nodeId) throws ServerException {
        return getComponentManager().getApplicationComponentNodeById(nodeId);
    }

    @Override
    public NodeType[] getAllNodeTypes() throws ServerException {
        return UiServiceLocator.getBean(INodeTypeManager.class).getAllNodeTypes();
    }

    /**
     * Renames the node when a new name is given and sets its type when one is given.
     */
    @Override
    public void editNodeProperties(long nodeId, String newName, NodeType nodeType) throws ServerException {
        // Load, change, write back: a null argument leaves that property as loaded, while an empty
        // name is not null and so is applied.
        ApplicationComponentNode node = getComponentManager().getApplicationComponentNodeById(nodeId);
        if (newName != null) {
            node.setName(newName);
        }
        if (nodeType != null) {
            node.setNodeType(nodeType);
        }
        // The node is written back even when both arguments are null.
        getComponentManager().updateApplicationComponentNode(node);
    }

    @Override
    public AAppDynamicsAgent getAppAgentByComponentNodeId(long nodeId) throws ServerException {
        return getComponentManager().getAppAgentByComponentNodeId(nodeId);
    }

    /**
     * Keyed by machine id rather than node id, and served by the machine instance manager.
     */
    @Override
    public AAppDynamicsAgent getMachineAgentByMachineId(long machineId) throws ServerException {
        return getUIServiceLocator().getMachineInstanceManager().getMachineAgentByMachineId(machineId);
    }

    /**
     * Asks the node's agent to register again, into the given tier.
     */
    @Override
    public void moveNode(long nodeId, long tierId) throws ServerException {
        // The move is only requested here; isAgentReRegistrationRequested asks the component
        // manager whether a request exists for a node.
        UiServiceLocator.getBean(IAgentReregistrationManager.class).requestAgentReregistrationWithNewComponentAssignment(nodeId, tierId);
    }

    @Override
    public boolean isAgentReRegistrationRequested(long nodeId) throws ServerException {
        return getComponentManager().isAgentReRegistrationRequested(nodeId);
    }

    @Override
    public AvailabilityDataSummary getAgentAvailabilitySummaryForNode(long nodeId, String timeRange) throws ServerException {
        // Computes the node's full health stats and keeps only the app server agent availability;
        // the machine agent form below repeats the same query.
        return getNodeHealthStats(nodeId, timeRange).getAppServerAgentAvailability();
    }

    @Override
    public AvailabilityDataSummary getMachineAgentAvailabilitySummaryForNode(long nodeId, String timeRange)
            throws ServerException {
        return getNodeHealthStats(nodeId, timeRange).getMachineAgentAvailability();
    }

    @Override
    public void createAppAgentOperationOnNode(AppAgentOperation appAgentOperation) throws ServerException {
        getUIServiceLocator().getApplicationDiagnosticDataManager().createAppAgentOperationOnNode(appAgentOperation);
    }

    /**
     * The nodes of the tier with their machine and health. The tree keeps no IIS application pool,
     * site or CLR restart data for a node, so those stay unset.
     */
    @Override
    public List<NodeIISAppPoolData> getNodesIISAppPoolDataForComponent(long componentId, String timeRange) throws Exception {
        // The range is parsed first and used only by the severity query.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        // The tier is read before the empty check, and its name goes on every row.
        ApplicationComponent tier = getComponentManager().getApplicationComponentById(componentId);
        ApplicationComponentNode[] nodes = getComponentManager().getApplicationComponentNodesByComponentId(componentId);
        List<NodeIISAppPoolData> data = new ArrayList<NodeIISAppPoolData>();
        // No nodes means an empty list and no incident query.
        if (nodes == null || nodes.length == 0) {
            return data;
        }
        // The ids go into a set so that the severities of all nodes come from one batch query.
        Set<Long> nodeIds = new HashSet<Long>();
        for (ApplicationComponentNode node : nodes) {
            nodeIds.add(node.getId());
        }
        // Severities keyed by node id, for node entities over the parsed range.
        Map<Long, SeveritySummary> severities = getUIServiceLocator().getIncidentQueryService()
                .getSeverityLevelForAffectedEntities(timeRangeSpecifier.getTimeRange(), EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
        for (ApplicationComponentNode node : nodes) {
            NodeIISAppPoolData nodeData = new NodeIISAppPoolData();
            nodeData.setNodeId(node.getId());
            nodeData.setNodeName(node.getName());
            nodeData.setComponentId(componentId);
            nodeData.setComponentName(tier.getName());
            nodeData.setMachineName(node.getMachineName());
            SeveritySummary severity = severities.get(node.getId());
            // A node missing from the map counts as NORMAL; for example, if only node 7 has a
            // severity, every other node of the tier shows NORMAL.
            nodeData.setNodeHealth(severity == null ? PerformanceState.NORMAL : severity.getPerformanceState());
            data.add(nodeData);
        }
        return data;
    }

    /**
     * Health stats for the node as an APPLICATION_COMPONENT_NODE entity over the parsed range;
     * both availability methods use it.
     */
    private HealthMetricStats getNodeHealthStats(long nodeId, String timeRange) throws ServerException {
        return getUIServiceLocator().getHealthMetricManager().getHealthMetricStats(
                new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), getTimeRangeFromUrlParam(timeRange),
                false, false);
    }

    /**
     * Looked up on every call, so nothing is cached in this service.
     */
    private IApplicationComponentManager getComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }
}
