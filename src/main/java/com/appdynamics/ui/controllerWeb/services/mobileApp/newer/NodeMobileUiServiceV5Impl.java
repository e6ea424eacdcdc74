/*
 * Serves the mobile app's node views for version 5 of its API, with the same three operations as
 * version 4: the node names in a tier, summaries for chosen node ids, and the detail for one node.
 * Names and summaries are delegated to NodeMobileUiServiceUtil, which reuses its V4 name routine
 * and the V1 summary DTOs. The detail is built as a NodeDetailV5, which also carries the node's
 * tier id and tier name. Every service comes from the inherited getUIServiceLocator(), and the
 * class declares no fields.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.NodeMobileUiServiceV5;
import com.appdynamics.mobileapp.dto.v1.DashboardGraphDataV1;
import com.appdynamics.mobileapp.dto.v1.EventCountsV1;
import com.appdynamics.mobileapp.dto.v1.NodeSummaryV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceRequestStatsV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.mobileapp.dto.v5.NodeDetailV5;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;

import org.apache.commons.lang.ArrayUtils;

/**
 * NodeMobileUiServiceV5Impl
 */
public class NodeMobileUiServiceV5Impl extends AUiService implements NodeMobileUiServiceV5 {
    /**
     * Reuses the V4 utility routine, so V5 returns the same RecordV4 entries for the nodes of the
     * given tier.
     */
    public RecordV4[] getNodeNamesByAppIdAndTierV5(long applicationId, long tierId) throws ServerException {
        return NodeMobileUiServiceUtil.getNodeNamesByAppIdAndTierV4(getUIServiceLocator().getApplicationComponentManager(), applicationId, tierId);
    }

    public NodeSummaryV1[] getNodeSummariesByIdsV5(long applicationId, String timeRangeString, Long[] nodeIdsList) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        // A null nodeIdsList becomes a null array. A null element inside it makes
        // ArrayUtils.toPrimitive throw NullPointerException.
        ApplicationComponentNode[] applicationComponentNodes = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(ArrayUtils.toPrimitive(nodeIdsList));

        // Unlike V4, the summary services come from the inherited locator, and they are fetched
        // inline here rather than in a helper.
        IApplicationPerformanceService applicationPerformanceService = getUIServiceLocator().getApplicationPerformanceStatsService();
        IHealthMetricsManager healthMetricsManager = getUIServiceLocator().getHealthMetricManager();
        return NodeMobileUiServiceUtil.getNodeSummaries(applicationPerformanceService, healthMetricsManager, applicationComponentNodes, timeRange, applicationId);
    }

    /**
     * Returns null when nodeId matches no node. Otherwise it fills in each metric section whose
     * service returns non-null.
     */
    public NodeDetailV5 getNodeDetailV5(long applicationId, long nodeId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

        NodeDetailV5 nodeDetail = null;
        ApplicationComponentNode applicationComponentNode = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(nodeId);
        if (applicationComponentNode != null) {
            nodeDetail = new NodeDetailV5();
            // The tier id and name come from the node's component, so the app can show which tier
            // the node belongs to without a second request.
            nodeDetail.setTierId(applicationComponentNode.getComponentId());
            nodeDetail.setTierName(applicationComponentNode.getApplicationComponentName());
            nodeDetail.setId(applicationComponentNode.getId());

            // Looked up before the graph data because the graph call reads getBaselineId() back
            // from nodeDetail. If the application has no default baseline, that id is left unset.
            MetricBaseline metricBaseline = getUIServiceLocator().getBaselineUiService().getDefaultBaseline(applicationId);
            if (metricBaseline != null) {
                nodeDetail.setBaselineId(metricBaseline.getId());
            }

            DashboardGraphData dashboardGraphData = getUIServiceLocator().getBTDashboardGraphService().
                    getApplicationComponentNodeDashboardGraphData(nodeId, timeRange, nodeDetail.getBaselineId(), includeBaseline, maxDataPoints);
            MetricDataTimesliceUtil.fixDashboardGraphData(dashboardGraphData);
            if (dashboardGraphData != null) {
                nodeDetail.setDashboardGraphData(new DashboardGraphDataV1(dashboardGraphData));
            }

            // The error, event and request-stat lookups take the unparsed timeRangeString, while
            // the graph above uses the parsed TimeRangeSpecifier.
            ErrorSummary errorSummary = new ErrorsUiServiceImpl().getErrorSummary(applicationId, EntityType.APPLICATION_COMPONENT_NODE , nodeId,  timeRangeString);
            // As with the other sections, a null summary just leaves this field empty rather than
            // failing the whole detail.
            if (errorSummary != null) {
                nodeDetail.setErrorSummary(UiToMobileAppDtoBridge.convert(errorSummary));
            }

            EventCounts eventCounts = getUIServiceLocator().getEventsUiService().getEventCounts(applicationId, EntityType.APPLICATION_COMPONENT_NODE, nodeId, timeRangeString);
            if (eventCounts != null) {
                nodeDetail.setEventCounts(new EventCountsV1(eventCounts));
            }

            PerformanceRequestStats performanceRequestStats = getUIServiceLocator().getBusinessTransactionUiServiceImpl().
                    getPerformanceRequestStats(applicationId, EntityType.APPLICATION_COMPONENT_NODE , nodeId, timeRangeString);
            if (performanceRequestStats != null) {
                nodeDetail.setPerformanceRequestStats(new PerformanceRequestStatsV1(performanceRequestStats));
            }
        }
        // Null only when no node was found; a found node yields a detail with its id and tier even
        // if every metric lookup returned null.
        return nodeDetail;
    }
}
