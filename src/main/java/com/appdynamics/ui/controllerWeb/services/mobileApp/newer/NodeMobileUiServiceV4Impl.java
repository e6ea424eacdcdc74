/*
 * Serves the mobile app's node views for version 4 of its API: the node names within a tier,
 * summaries for a list of node ids, and the detail for one node. NodeMobileUiServiceUtil builds
 * the names and summaries from services taken from the UI service locator. The detail is assembled
 * here one field at a time. Each time range arrives as a URL string and is parsed with the
 * inherited getTimeRangeFromUrlParam before any metric lookup uses it. The class declares no
 * fields, so its methods can be called in any order.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.NodeMobileUiServiceV4;
import com.appdynamics.mobileapp.dto.v1.DashboardGraphDataV1;
import com.appdynamics.mobileapp.dto.v1.EventCountsV1;
import com.appdynamics.mobileapp.dto.v1.NodeDetailV1;
import com.appdynamics.mobileapp.dto.v1.NodeSummaryV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceRequestStatsV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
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
 * NodeMobileUiServiceV4Impl
 */
@TSCodeGen(exclude = true)
public class NodeMobileUiServiceV4Impl extends AUiService implements NodeMobileUiServiceV4 {
    /**
     * Passes the application and tier ids straight through to the utility, with the node manager
     * taken from the inherited service locator.
     */
    public RecordV4[] getNodeNamesByAppIdAndTierV4(long applicationId, long tierId) throws ServerException {
        return NodeMobileUiServiceUtil.getNodeNamesByAppIdAndTierV4(super.getUIServiceLocator().getApplicationComponentManager(), applicationId, tierId);
    }

    public NodeSummaryV1[] getNodeSummariesByIdsV4(long applicationId, String timeRangeString, Long[] nodeIdsList) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        // ArrayUtils.toPrimitive turns the boxed ids into a long array. A null list becomes null,
        // and a null element inside it throws NullPointerException, so callers must send only
        // non-null ids.
        ApplicationComponentNode[] applicationComponentNodes = super.getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodesById(ArrayUtils.toPrimitive(nodeIdsList));
        return getNodeSummaries(applicationComponentNodes, timeRange, applicationId);
    }

    /**
     * Kept as the V4 entry point, but it delegates unchanged to getNodeDetailV1. It returns the
     * same NodeDetailV1 shape, or null for an unknown node id.
     */
    public NodeDetailV1 getNodeDetailV4(long applicationId, long nodeId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
        return getNodeDetailV1(applicationId, nodeId, includeBaseline, timeRangeString, maxDataPoints);
    }

    /**
     * Takes the performance and health services from the static UiServiceLocator.instance() rather
     * than the inherited locator, then lets NodeMobileUiServiceUtil compute the summaries for the
     * given nodes.
     */
    private NodeSummaryV1[] getNodeSummaries(ApplicationComponentNode[] applicationComponentNodes, TimeRangeSpecifier timeRange, long applicationId) throws ServerException {
        IApplicationPerformanceService applicationPerformanceService = UiServiceLocator.instance().getApplicationPerformanceStatsService();
        IHealthMetricsManager healthMetricsManager = UiServiceLocator.instance().getHealthMetricManager();
        return NodeMobileUiServiceUtil.getNodeSummaries(applicationPerformanceService, healthMetricsManager, applicationComponentNodes, timeRange, applicationId);
    }

    private NodeDetailV1 getNodeDetailV1(long applicationId, long nodeId, boolean includeBaseline, String timeRangeString, int maxDataPoints) throws ServerException {
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

        // Stays null when no node has this id, and the caller then receives null.
        NodeDetailV1 nodeDetail = null;
        ApplicationComponentNode applicationComponentNode = UiServiceLocator.instance().getApplicationComponentManager().getApplicationComponentNodeById(nodeId);
        if (applicationComponentNode != null) {
            nodeDetail = new NodeDetailV1();
            nodeDetail.setId(applicationComponentNode.getId());

            // The baseline must be looked up before the graph call, because the graph request
            // reads the baseline id back from nodeDetail. When the application has no default
            // baseline, the id is left as the DTO already holds it.
            MetricBaseline metricBaseline = UiServiceLocator.instance().getBaselineUiService().getDefaultBaseline(applicationId);
            if (metricBaseline != null) {
                nodeDetail.setBaselineId(metricBaseline.getId());
            }

            DashboardGraphData dashboardGraphData = UiServiceLocator.instance().getBTDashboardGraphService().
                    getApplicationComponentNodeDashboardGraphData(nodeId, timeRange, nodeDetail.getBaselineId(), includeBaseline, maxDataPoints);
            MetricDataTimesliceUtil.fixDashboardGraphData(dashboardGraphData);
            if (dashboardGraphData != null) {
                nodeDetail.setDashboardGraphData(new DashboardGraphDataV1(dashboardGraphData));
            }

            // The error, event and request-stat lookups take the raw time-range string, not the
            // parsed TimeRangeSpecifier. An ErrorsUiServiceImpl is created on each call instead of
            // being taken from the locator.
            ErrorSummary errorSummary = new ErrorsUiServiceImpl().getErrorSummary(applicationId, EntityType.APPLICATION_COMPONENT_NODE , nodeId,  timeRangeString);
            // Each section is optional: a null result just leaves that field unset. A detail can
            // therefore come back with only its id and some of its metrics.
            if (errorSummary != null) {
                nodeDetail.setErrorSummary(UiToMobileAppDtoBridge.convert(errorSummary));
            }

            EventCounts eventCounts = UiServiceLocator.instance().getEventsUiService().getEventCounts(applicationId, EntityType.APPLICATION_COMPONENT_NODE, nodeId, timeRangeString);
            if (eventCounts != null) {
                nodeDetail.setEventCounts(new EventCountsV1(eventCounts));
            }

            PerformanceRequestStats performanceRequestStats = UiServiceLocator.instance().getBusinessTransactionUiServiceImpl().
                    getPerformanceRequestStats(applicationId, EntityType.APPLICATION_COMPONENT_NODE , nodeId, timeRangeString);
            if (performanceRequestStats != null) {
                nodeDetail.setPerformanceRequestStats(new PerformanceRequestStatsV1(performanceRequestStats));
            }
        }
        // Null only when the node lookup failed; a found node yields a detail even if every metric
        // lookup returned null.
        return nodeDetail;
    }
}
