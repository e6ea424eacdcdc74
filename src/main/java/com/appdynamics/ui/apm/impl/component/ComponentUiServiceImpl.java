/*
 * Mostly forwards tier reads, creation and deletion to the application component manager, fetched
 * from the service locator on every call. The health path has two steps:
 * getComponentPerformanceState collects the ids of the tier's nodes that are live in the range.
 * The static getNodesHealth then asks the incident query service for their severities and counts
 * the nodes by performance state. The view data methods assemble the application with the tier,
 * and for a node also the node itself.
 */
package com.appdynamics.ui.apm.impl.component;

import com.appdynamics.ui.api.apm.component.ComponentNodeViewData;
import com.appdynamics.ui.api.apm.component.ComponentUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tiers (application components) of an application: read, created and deleted through the
 * application component manager, with the health of their nodes.
 */
public class ComponentUiServiceImpl extends AUiService implements ComponentUiService {

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesByApplicationId(Long id) throws ServerException {
        return getComponentManager().getApplicationComponentNodesByApplicationId(id);
    }

    @Override
    public ApplicationComponent[] getAllApplicationComponents(Long id) throws ServerException {
        return getComponentManager().getAllApplicationComponents(id);
    }

    @Override
    public ApplicationComponent getComponent(long componentId) throws ServerException {
        return getComponentManager().getApplicationComponentById(componentId);
    }

    @Override
    public void deleteComponent(long componentId) throws ServerException {
        getComponentManager().deleteApplicationComponent(componentId);
    }

    @Override
    public ApplicationComponent createComponent(ApplicationComponent component) throws ServerException {
        // Creation uses the manager's variant that checks permissions and returns whatever
        // component the manager gives back.
        return getComponentManager().createApplicationComponentWithPermissionCheck(component);
    }

    @Override
    public ApplicationComponent getApplicationComponentByNodeId(long nodeId) throws ServerException {
        return getComponentManager().getApplicationComponentByNodeId(nodeId);
    }

    /**
     * The tier's nodes that reported in the time range, counted by health.
     */
    @Override
    public PerformanceStateSummary getComponentPerformanceState(long componentId, String timeRange) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        ApplicationComponentNode[] nodes = getComponentManager()
                .getLiveApplicationComponentNodesByComponentId(componentId, timeRangeSpecifier);
        // A set drops any repeated node id, and a null node array leaves the set empty, which
        // makes getNodesHealth return an all-zero summary.
        Set<Long> nodeIds = new HashSet<Long>();
        if (nodes != null) {
            for (ApplicationComponentNode node : nodes) {
                nodeIds.add(node.getId());
            }
        }
        return getNodesHealth(this, nodeIds, timeRangeSpecifier);
    }

    /**
     * The given nodes counted by the health their incidents give them in the time range; a node
     * without an incident counts as normal.
     */
    public static PerformanceStateSummary getNodesHealth(AUiService service, Set<Long> nodeIds,
                                                         TimeRangeSpecifier timeRangeSpecifier) {
        PerformanceStateSummary summary = new PerformanceStateSummary();
        // An empty set returns the empty summary at once, without querying incidents.
        if (nodeIds.isEmpty()) {
            return summary;
        }
        // The method is static and takes the calling service, whose locator supplies the incident
        // query service, so any service can count node health the same way.
        Map<Long, SeveritySummary> severities = service.getUIServiceLocator().getIncidentQueryService()
                .getSeverityLevelForAffectedEntities(timeRangeSpecifier.getTimeRange(),
                        EntityType.APPLICATION_COMPONENT_NODE, nodeIds);
        for (SeveritySummary severity : severities.values()) {
            summary.increment(severity.getPerformanceState());
        }
        // Nodes with no entry in the severity map count as normal: with 4 node ids and severities
        // for 2 of them, those two are counted by their state and normal rises by 4 - 2 = 2.
        summary.setNormal(summary.getNormal() + nodeIds.size() - severities.size());
        return summary;
    }

    @Override
    public ComponentType[] getAllComponentTypes() throws ServerException {
        return getUIServiceLocator().getComponentTypeManager().getAllComponentTypes();
    }

    @Override
    public ComponentNodeViewData getComponentViewData(long applicationId, long componentId) throws ServerException {
        ComponentNodeViewData viewData = new ComponentNodeViewData();
        viewData.setApplication(getApplicationById(applicationId));
        // The tier is read by its id alone; the application id only selects the application.
        viewData.setApplicationComponent(getComponentManager().getApplicationComponentById(componentId));
        return viewData;
    }

    @Override
    public ComponentNodeViewData getNodeViewData(long applicationId, long nodeId) throws ServerException {
        ComponentNodeViewData viewData = new ComponentNodeViewData();
        viewData.setApplication(getApplicationById(applicationId));
        // Both the tier and the node are looked up from the node id.
        viewData.setApplicationComponent(getComponentManager().getApplicationComponentByNodeId(nodeId));
        viewData.setApplicationComponentNode(getComponentManager().getApplicationComponentNodeById(nodeId));
        return viewData;
    }

    /**
     * Looked up through the locator on each call rather than held in a field.
     */
    private IApplicationComponentManager getComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }
}
