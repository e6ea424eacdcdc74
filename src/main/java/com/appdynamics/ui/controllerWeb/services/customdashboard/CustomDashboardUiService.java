/*
 * Serves the REST resource under "dashboards": custom dashboard reads and writes, sharing and
 * takeover, widget data, health states, flow maps and machine lists, mostly by delegating to
 * services taken from getUIServiceLocator on each call. Widget-data and health endpoints first
 * call upgradeContextIfNeeded, which may raise the caller's context through a shared-access token
 * or a dashboard permission override, then do their work, then pass the returned flag to
 * resetUpgradedUserContext in a finally block. Health results are built from two lookups: an
 * id-to-entity map from getEntities for names, and a performance-state map keyed by
 * EntityDefinition. States that are not found become UNKNOWN, and names that are not found become
 * "-". For context widgets, metric queries are first resolved from logical metric paths to
 * concrete metric ids, and only then is graph, pie or gauge data fetched.
 */
package com.appdynamics.ui.controllerWeb.services.customdashboard;

import com.appdynamics.controller.api.metadata.dto.EntitySummaryDto;
import com.appdynamics.controller.api.metadata.dto.EntityTypeDto;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.sim.controller.rest.health.SimHealthDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.ui.api.platform.dashboards.DashboardsUiService;
import com.appdynamics.ui.api.platform.dashboards.MetricLabelQuery;
import com.appdynamics.ui.api.platform.dashboards.SharedAccess;
import com.appdynamics.ui.api.platform.dashboards.WidgetData;
import com.appdynamics.ui.api.platform.dashboards.WidgetDataQuery;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.common.api.health.HealthQuery;
import com.appdynamics.ui.common.api.health.HealthStatus;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardPermissions;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.GaugeWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.GraphWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.PieWidgetData;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.DashboardTakeoverSummary;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetType;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InvalidFormatException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Service implementation that allows fetching and customizing custom dashboards. */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("dashboards")
public class CustomDashboardUiService extends AUiService implements DashboardsUiService {

    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardUiService.class);

    /**
     * Names of the average-timing metrics sent through AgentReportingHelper. The first is reported
     * by getAllDashboardsByType and the second by getWidgetData.
     */
    private static final String GET_ALL_DASHBOARD_RESPONSE_TIME = "JVM|Custom Dashboard|All Dashboards|Load Time(ms)";
    private static final String GET_WIDGET_DATA_RESPONSE_TIME = "JVM|Custom Dashboard|Load Widget|Load Time(ms)";
    /**
     * String.split takes a regular expression, and a bare pipe is the regex alternation operator,
     * so it must be escaped to split a logical metric name such as "A|B|C" into ["A", "B", "C"].
     */
    private static final String REGEX_LOGICAL_METRIC_NAME = "\\|";

    /**
     * Built once per service instance from the dbmon locator singleton. It is used only for
     * DB_SERVER health in getHealthData, and is read through getDatabaseHealthFetcher so a
     * subclass can supply a different fetcher.
     */
    private DatabaseHealthFetcher databaseHealthFetcher = new DatabaseHealthFetcher(DbMonUiServiceLocator.instance());

    /**
     * Holds no injected state; every collaborator except the health fetcher is looked up through
     * getUIServiceLocator when a method runs.
     */
    public CustomDashboardUiService() {
    }

    @Override
    public UiEntity[] getCustomDashboards() throws ServerException {
        // Wraps each v2 dashboard as a UiEntity that carries a DASHBOARD entity definition and the
        // dashboard name. The output keeps the order and length of the service's array.
        CustomDashboardV2[] dashboards = getUIServiceLocator().getCustomDashboardService().getAllDashboards2();
        UiEntity[] entities = new UiEntity[dashboards.length];
        for (int i = 0; i < dashboards.length; i++) {
            entities[i] = new UiEntity(new EntityDefinition(EntityType.DASHBOARD, dashboards[i].getId()), dashboards[i].getName());
        }
        return entities;
    }

    @Override
    public List<EntitySummaryDto> getEntitySummaries(EntityType type, long apm_application_id) throws ServerException {
        // Pure delegation to the entity selector service; apm_application_id is passed through
        // unchanged.
        return getUIServiceLocator().getEntitySelectorService().getEntitySummaries(type, apm_application_id);
    }

    @Override
    public List<EntityTypeDto> getAllEntityTypes() {
        return getUIServiceLocator().getEntitySelectorService().getAllEntityTypes();
    }

    @GET
    @Path("getLegacyCustomDashboards")
    @Produces({MediaType.APPLICATION_JSON})
    public Dashboard[] getLegacyCustomDashboards() throws ServerException {
        // Reads the v1 dashboards from the dashboard manager, not from the v2 custom dashboard
        // service used by most other endpoints.
        return getUIServiceLocator().getDashboardManager().getAllDashboards();
    }


    /**
     * Determine whether or not we may have (v1.0) legacy custom dashboards.
     * This is useful for the UI to render the proper "Create Custom Dashboard" prompt
     * for accounts that do have (v1.0) legacy custom dashboards.
     */
    @GET
    @Path("hasLegacyCustomDashboards")
    @Produces({MediaType.APPLICATION_JSON})
    public Boolean hasLegacyCustomDashboards() throws ServerException {
        Dashboard[] dashboards = getUIServiceLocator().getDashboardManager().getAllDashboards();
        // A null array and an empty array both give false, so the UI gets a plain yes or no either
        // way.
        return dashboards != null && dashboards.length > 0;
    }

    @GET
    @Path("dashboardIfUpdated/{dashboardId}/{versionId}")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2 getDashboardIfUpdated(@PathParam("dashboardId") long dashboardId, @PathParam("versionId") long versionId) throws ServerException {
        // Returns the dashboard only when its stored version is strictly newer than versionId. For
        // example, stored 6 against versionId 5 returns it, while stored 5 against 5 returns null,
        // telling the caller its copy is current.
        CustomDashboardV2 dashboard = getUIServiceLocator().getCustomDashboardService().getDashboardById2(dashboardId);

        if (dashboard.getVersion() > versionId) {
            return dashboard;
        }
        return null;
    }

    @GET
    @Path("getAllDashboards")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2[] getAllDashboards() throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().getAllDashboards2();
    }

    @GET
    @Path("getAllDashboardsByType/{isTemplateType}")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2[] getAllDashboardsByType(@PathParam("isTemplateType") boolean isTemplateType) throws ServerException {
        CustomDashboardQuery cdQuery = new CustomDashboardQuery();
        // The single flag selects whether the service returns templates or regular dashboards; no
        // other query fields are set here.
        cdQuery.setReturnTemplates(isTemplateType);

        // Only the service query is timed. If it throws, the metric is not reported because the
        // reporting line is skipped.
        long startTime = System.currentTimeMillis();
        CustomDashboardV2[] dashboards = getUIServiceLocator().getCustomDashboardService().getDashboardsForQuery2(cdQuery);
        AgentReportingHelper.reportAverageMetric(GET_ALL_DASHBOARD_RESPONSE_TIME, System.currentTimeMillis() - startTime);

        return dashboards;
    }

    @GET
    @Path("doesDashboardExist/{dashboardId}")
    @Produces({MediaType.APPLICATION_JSON})
    public Boolean doesDashboardExist(@PathParam("dashboardId") long dashboardId) throws ServerException {
        // Existence means the lookup returned non-null. Exceptions from the lookup propagate to
        // the caller instead of becoming false.
        return getUIServiceLocator().getCustomDashboardService().getDashboardById2(dashboardId) != null;
    }

    @GET
    @Path("getDashboard/{dashboardId}")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2 getDashboard(@PathParam("dashboardId") long dashboardId) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().getDashboardById2(dashboardId);
    }

    @POST
    @Path("createDashboard")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public CustomDashboardV2 createDashboard(CustomDashboardV2 customDashboard) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().createDashboard2(customDashboard);
    }

    @POST
    @Path("copyDashboard")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public CustomDashboardV2 copyDashboard(CustomDashboardV2 customDashboard) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().copyDashboard2(customDashboard);
    }

    @POST
    @Path("updateDashboard")
    @Consumes({MediaType.APPLICATION_JSON})
    public CustomDashboardV2 updateDashboard(CustomDashboardV2 customDashboard) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().updateDashboard2(customDashboard);
    }

    @POST
    @Path("deleteDashboard")
    @Consumes({MediaType.APPLICATION_JSON})
    public void deleteDashboard(long dashboardId) throws ServerException {
        // A failure here propagates as thrown by the service, unlike deleteDashboards, which
        // aggregates failures across ids.
        getUIServiceLocator().getCustomDashboardService().deleteDashboard(dashboardId);
    }

    @POST
    @Path("deleteDashboards")
    @Consumes({MediaType.APPLICATION_JSON})
    public void deleteDashboards(long[] dashboardIds) throws ServerException {
        // Ids whose deletion threw ServerException. The loop continues past a failure, so one bad
        // id does not stop the rest from being deleted.
        List<Long> failedIds = Lists.newArrayList();
        for (long id : dashboardIds) {
            try {
                getUIServiceLocator().getCustomDashboardService().deleteDashboard(id);
            } catch (ServerException e) {
                failedIds.add(id);

                // With exactly one id, the original exception is rethrown so the caller sees its
                // specific type and message instead of the summary below.
                if (dashboardIds.length == 1) {
                    throw e;
                }
            }
        }

        // An empty input array never enters the loop and ends here without throwing.
        if (!failedIds.isEmpty()) {
            // Summarises the batch. For example, ids [3, 7, 9] where only 7 fails give "Failed to
            // delete 1 of 3 dashboards. The following dashboards failed to delete (by ID): 7.".
            throw new PermissionException("Failed to delete " + Integer.toString(failedIds.size()) + " of " + Integer.toString(dashboardIds.length) + " dashboards. The following dashboards failed to delete (by ID): " + failedIds.stream().map(Object::toString).collect(Collectors.joining(", ")) + ".");
        }
    }

    @POST
    @Path("getPermissionsForDashboards")
    @Consumes({MediaType.APPLICATION_JSON})
    public CustomDashboardPermissions[] getDashboardPermissions(long[] dashboardIds) throws ServerException {
        List<CustomDashboardPermissions> customDashboardPermissions = new ArrayList<>();

        for (long id : dashboardIds) {
            // One permission lookup per id, so the result array lines up index for index with
            // dashboardIds. Any failure aborts the whole call.
            customDashboardPermissions.add(getUIServiceLocator().getCustomDashboardService().getDashboardPermissions(id));
        }

        // The array is sized exactly to the list, so toArray fills and returns this same array
        // instead of allocating a new one.
        CustomDashboardPermissions[] customDashboardPermissionsArr = new CustomDashboardPermissions[customDashboardPermissions.size()];

        return customDashboardPermissions.toArray(customDashboardPermissionsArr);
    }

    @GET
    @Path("getDashboardVersion/{dashboardId}/version")
    @Produces({MediaType.APPLICATION_JSON})
    public int getDashboardVersion(@PathParam("dashboardId") long dashboardId) throws ServerException {
        // The version is read through getDashboardById, not the getDashboardById2 lookup used by
        // the other dashboard endpoints.
        return getUIServiceLocator().getCustomDashboardService().getDashboardById(dashboardId).getVersion();
    }

    @POST
    @Path("updateWidget")
    @Consumes({MediaType.APPLICATION_JSON})
    public Widget updateWidget(Widget widget) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().updateWidget(widget);
    }

    @POST
    @Path("updateMultipleWidgets")
    @Consumes({MediaType.APPLICATION_JSON})
    public Widget[] updateMultipleWidgets(Widget[] widgets) throws ServerException {
        // The whole array goes to the service in one call; the returned widgets come back as the
        // service produces them.
        return getUIServiceLocator().getCustomDashboardService().updateMultipleWidgets(widgets);
    }

    @POST
    @Path("deleteWidget")
    @Consumes({MediaType.APPLICATION_JSON})
    public void deleteWidget(Widget widget) throws ServerException {
        getUIServiceLocator().getCustomDashboardService().deleteWidget(widget);
    }

    @POST()
    @Path("widgetData")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public WidgetData getWidgetData(WidgetDataQuery wdq) throws ServerException {
        // Each non-null sub-query in the request fills its own part of one WidgetData, so a single
        // request can carry label, health, event and metric results together.
        WidgetData widgetData = new WidgetData();
        SharedAccess sharedAccess = wdq.getSharedAccess();
        // Stays false until an upgrade really happens, so the finally block only resets a context
        // that was raised.
        boolean upgradeUserContextCalled = false;
        int maxDataPointsPerMetric = wdq.getMaxDataPointsPerMetric();
        long startTime = System.currentTimeMillis();
        try {
            // Done before any data fetch so that every service call below runs under the
            // shared-token or override context.
            upgradeUserContextCalled = upgradeContextIfNeeded(sharedAccess, wdq.getDashboardId());

            if (wdq.getMetricLabelQuery() != null) {
                MetricLabelQuery mlq = wdq.getMetricLabelQuery();
                // The label lookup reuses the request's cap on data points per metric, just as the
                // graph, pie and gauge lookups do.
                MetricLabelInfo metricLabelInfo = getUIServiceLocator().getWidgetDataService().getMetricLabelValue(mlq.getCriteria(), mlq.getTrs(), wdq.getMaxDataPointsPerMetric());
                // The label's display name may carry the default-transaction marker token; it is
                // rewritten before the label reaches the client.
                widgetData.setMetricLabelInfo(replaceOverflowBTName(metricLabelInfo));
            }

            if (wdq.getHealthQuery() != null) {
                widgetData.setHealthData(getHealthData(wdq));
            }

            if (wdq.getEventStreamUiItemQuery() != null) {
                EventStreamUiItemQuery eventStreamUiItemQuery = wdq.getEventStreamUiItemQuery();
                // The events service result is stored unchanged.
                EventStreamUiItemQueryResult eventStreamUiItemQueryResult = getUIServiceLocator().getEventsUiService().getEvents(eventStreamUiItemQuery);
                widgetData.setEventStreamUiItemQueryResult(eventStreamUiItemQueryResult);
            }

            if (wdq.getMetricQueries() != null) {
                MetricQuery[] metricQueries = wdq.getMetricQueries();
                WidgetType widgetType = wdq.getWidgetType();

                // Resolution mutates the metricQueries array in place: resolved entries get
                // concrete metric ids and unresolved ones are set to null. It therefore has to run
                // before any widget-type branch reads the array.
                if (wdq.isContext()) {
                    // code to process contexts
                    processMetricQueriesForContext(metricQueries);
                }

                // The widget-type checks are independent ifs. A type other than these three, such
                // as STATUS_LIGHT, gets no metric data even when metric queries are present.
                if (widgetType.equals(WidgetType.TIMESERIES_GRAPH)) {
                    // This path goes through getGraphWidgetDataInternal so baselines can be
                    // attached; it skips the null entries that context resolution may leave.
                    GraphWidgetData graphWidgetData = getGraphWidgetDataInternal(metricQueries, maxDataPointsPerMetric);
                    widgetData.setGraphWidgetData(graphWidgetData);
                }

                if (widgetType.equals(WidgetType.PIE)) {
                    PieWidgetData pieWidgetData = getUIServiceLocator().getWidgetDataService().getPieWidgetData(metricQueries, maxDataPointsPerMetric);
                    widgetData.setPieWidgetData(pieWidgetData);
                }

                if (widgetType.equals(WidgetType.GAUGE)) {
                    GaugeWidgetData gaugeWidgetData = getUIServiceLocator().getWidgetDataService().getGaugeWidgetData(metricQueries, maxDataPointsPerMetric);
                    widgetData.setGaugeWidgetData(gaugeWidgetData);
                }
            }
        } catch (ServerException e) {
            // Only ServerException is caught. It is rethrown as IllegalObjectStateException with
            // the widget type appended to its message, while runtime exceptions pass through
            // unwrapped.
            String message = e.getMessage() + ", widgetType: " + wdq.getWidgetType();
            throw new IllegalObjectStateException(message);
        } finally {
            // Runs on success and on failure, so a raised context never outlives this request.
            resetUpgradedUserContext(upgradeUserContextCalled);
        }
        // Reached only when the try block completes, so failed requests are not counted in the
        // average load time.
        AgentReportingHelper.reportAverageMetric(GET_WIDGET_DATA_RESPONSE_TIME, System.currentTimeMillis() - startTime);

        return widgetData;
    }

    @POST()
    @Path("healthListWidgetData")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Map<String, WidgetData> getAllHealthListWidgetData(WidgetDataQuery[] wdqs) throws Exception {
        if (null != wdqs && wdqs.length > 0) {
            // Every query is validated before the context is raised, so a malformed batch fails
            // without any upgrade to undo.
            Arrays.stream(wdqs).forEach(this::validateHealthListQueries);
            boolean upgradeUserContextCalled = false;
            try {
                // The shared access, dashboard id and time range of the first query apply to the
                // whole batch.
                upgradeUserContextCalled = upgradeContextIfNeeded(wdqs[0].getSharedAccess(), wdqs[0].getDashboardId());

                return getAllWidgetPerformanceStates(wdqs, wdqs[0].getTimeRangeSpecifier());

            } catch (Exception e) {
                // Only the message is logged; the same exception object is rethrown, and the
                // finally block still resets the context.
                logger.error("Encountered exception in healthListWidgetData: {}", e.getMessage());
                throw e;
            } finally {
                resetUpgradedUserContext(upgradeUserContextCalled);
            }
        }

        // Reached only when the batch is null or empty, because a non-empty batch either returns
        // or throws inside the if.
        throw new IllegalArgumentException("No health query found for widget batch call");
    }

    @POST
    @Path("allHealthRuleWidgetData")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Map<String, WidgetData> getAllHealthRuleWidgetData(WidgetDataQuery[] wdqs) throws ServerException {
        boolean upgradeUserContextCalled = false;
        // Checked before the try block, so this rejection never reaches resetUpgradedUserContext,
        // and nothing was upgraded anyway.
        if (null == wdqs || wdqs.length == 0) {
            throw new IllegalArgumentException("Empty or null widget data query.");
        }
        try {
            WidgetDataQuery widgetDataQuery = wdqs[0];
            upgradeUserContextCalled = upgradeContextIfNeeded(widgetDataQuery.getSharedAccess(), widgetDataQuery.getDashboardId());
            TimeRangeSpecifier timeRangeSpecifier = widgetDataQuery.getTimeRangeSpecifier();
            for (WidgetDataQuery wdq : wdqs) {
                // Each query must be a STATUS_LIGHT widget whose health query names exactly one
                // entity id, because getAllWidgetPerformanceStates reads only index 0.
                if (wdq.getWidgetType() != WidgetType.STATUS_LIGHT || wdq.getHealthQuery() == null || wdq.getHealthQuery().getEntityIds() == null || wdq.getHealthQuery().getEntityIds().length != 1) {
                    throw new InvalidFormatException("This widget query is not supported");
                }
                // Every query must carry a time range equal to the first one, since the batch
                // fetches all states for that single range. A null range or any differing range
                // rejects the whole batch.
                if (wdq.getTimeRangeSpecifier() == null || !wdq.getTimeRangeSpecifier().equals(timeRangeSpecifier)) {
                    throw new InvalidFormatException("Invalid time range in widget data query group");
                }
            }
            return getAllWidgetPerformanceStates(wdqs, timeRangeSpecifier);
        } finally {
            resetUpgradedUserContext(upgradeUserContextCalled);
        }
    }

    @Deprecated
    @POST()
    @Path("widgetData/debug")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public WidgetData debugGetWidgetData(WidgetDataQuery wdq,
                                         @DefaultValue("false") @QueryParam("skipcache") boolean skipCache,
                                         @DefaultValue("false") @QueryParam("verbose") boolean verbose) throws ServerException {
        //Everyone can use this endpoint, but it requires a special validation token!
        try {
            // Any exception from the gate, checked or runtime, is logged and turned into
            // UnauthorizedAccessException, so callers see one uniform denial.
            getUIServiceLocator().getCustomDashboardService().canDebugGetWidgetData();
        } catch (Exception ex) {
            logger.warn("Exception: {}", ex.getMessage(), ex);
            throw new UnauthorizedAccessException("Invalid token or token revoked.");
        }
        // Once the gate passes, the normal widget path runs, including its own context upgrade and
        // reset.
        return getWidgetData(wdq);
    }

    @GET
    @Path("sharedDashboardByTokenIfUpdated/{token}/{versionId}")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2 getSharedDashboardByTokenIfUpdated(@PathParam("token") String token, @PathParam("versionId") long versionId) throws ServerException {
        // Same version rule as getDashboardIfUpdated, but the dashboard is found by its share
        // token instead of its id.
        CustomDashboardV2 dashboard = getUIServiceLocator().getCustomDashboardService().getDashboardByToken2(token);

        if (dashboard.getVersion() > versionId) {
            return dashboard;
        }
        return null;
    }

    @GET
    @Path("shared/{token}")
    @Produces({MediaType.APPLICATION_JSON})
    public CustomDashboardV2 getSharedDashboardByToken(@PathParam("token") String token) throws ServerException {
        return getUIServiceLocator().getCustomDashboardService().getDashboardByToken2(token);
    }

    @POST
    @Path("share")
    @Consumes({MediaType.APPLICATION_JSON})
    public SharedEntityState shareDashboard(long dashboardId) throws ServerException {
        // The dashboard id arrives as the JSON body; the service returns the resulting shared
        // state.
        return getUIServiceLocator().getCustomDashboardService().shareDashboard(dashboardId);
    }

    @GET
    @Path("sharedEntityState/{dashboardId}")
    public SharedEntityState getDashboardSharedEntityState(@PathParam("dashboardId") long dashboardId) throws ServerException {
        try {
            // An ObjectNotFoundException becomes a null response after logging; other
            // ServerExceptions still propagate.
            return getUIServiceLocator().getCustomDashboardService().getDashboardSharedEntityState(dashboardId);
        } catch (ObjectNotFoundException ex) {
            // It's possible that the shared entity state doesn't exist anymore.
            logger.warn("Couldn't find the shared entity for {}", dashboardId, ex);
            return null;
        }
    }

    @POST
    @Path("sharedEntityState/update/{dashboardId}")
    @Consumes({MediaType.APPLICATION_JSON})
    public SharedEntityState updateDashboardSharedEntityState(SharedEntityState sharedEntityState, @PathParam("dashboardId") long dashboardId) throws ServerException {
        // The dashboard id comes from the path and the new state from the request body; the
        // service receives them in that order.
        return getUIServiceLocator().getCustomDashboardService().updateDashboardSharedEntityState(dashboardId, sharedEntityState);
    }

    @POST
    @Path("sharedEntityState/delete/{dashboardId}")
    public void deleteDashboardSharedEntityState(@PathParam("dashboardId") long dashboardId) throws ServerException {
        getUIServiceLocator().getCustomDashboardService().deleteDashboardSharedEntityState(dashboardId);
    }

    @GET
    @Path("getAllMachinesForApplication/{applicationId}")
    @Produces({MediaType.APPLICATION_JSON})
    public MachineInstance[] getAllMachinesForApplication(@PathParam("applicationId") long applicationId) throws ServerException {
        // Delegates to the machine instance manager for the given application id.
        return getUIServiceLocator().getMachineInstanceManager().getAllMachinesForApplication(applicationId);
    }

    @POST()
    @Path("getAllSimMachines")
    @Produces({MediaType.APPLICATION_JSON})
    public SimMachineFullUserDto[] getAllSimMachines(SharedAccess sharedAccess) throws ServerException {
        boolean upgradeUserContextCalled = false;
        try {
            // There is no dashboard id on this request, so it uses upgradeUserContext with the
            // shared access directly instead of upgradeContextIfNeeded.
            upgradeUserContextCalled = upgradeUserContext(sharedAccess);

            // The arguments are fixed, so every call issues the same machine query; the list is
            // then copied into an exactly sized array.
            List<SimMachineFullUserDto> machineFullUserDtoList = getUIServiceLocator().getSimMachinesUserResource().getMachines("", "", "", "", "", "", 0, -1);
            SimMachineFullUserDto[] machineFullUserDtos = new SimMachineFullUserDto[machineFullUserDtoList.size()];

            return machineFullUserDtoList.toArray(machineFullUserDtos);
        } finally {
            resetUpgradedUserContext(upgradeUserContextCalled);
        }
    }

    @POST()
    @Path("getSimHealthData")
    @Produces({MediaType.APPLICATION_JSON})
    public SimHealthDto getSimHealthData(WidgetDataQuery widgetDataQuery) throws ServerException {
        // Rejected before the context upgrade, so no reset is needed on this path.
        if(widgetDataQuery.getSimHealthQuery() == null) {
            throw new IllegalArgumentException("SimHealthQuery is null");
        }
        boolean upgradeUserContextCalled = false;
        try {
            upgradeUserContextCalled = upgradeContextIfNeeded(widgetDataQuery.getSharedAccess(), widgetDataQuery.getDashboardId());
            return getUIServiceLocator().getSimHealthResource().queryHealth(widgetDataQuery.getSimHealthQuery());
        } finally {
            resetUpgradedUserContext(upgradeUserContextCalled);
        }
    }

    @GET
    @Path("flowMapData/{entityId}")
    @Produces({MediaType.APPLICATION_JSON})
    public MainDashboardGraph getFlowMapData(@PathParam("entityId") long entityId, @QueryParam("entityType") String entityType, @QueryParam("time-range") String timeRangeString,
                                             @QueryParam("flowMapId") @DefaultValue("-1") long flowMapId, @QueryParam("baselineId") @DefaultValue("-1") long baselineId,
                                             @QueryParam("rootEntityId") @DefaultValue("-1") long rootEntityId) throws ServerException {
        MainDashboardGraph flowMapData;
        // EntityType.valueOf throws IllegalArgumentException for a name that matches no constant,
        // before the switch runs. Only six types have flow-map services here.
        switch (EntityType.valueOf(entityType)) {
            case ACCOUNT:
                flowMapData = getUIServiceLocator().getAccountFlowmapUiService().getAccountFlowMap(entityId, timeRangeString, flowMapId, baselineId);
                break;
            case APPLICATION:
                flowMapData = getUIServiceLocator().getApplicationFlowmapUiService().getApplicationFlowMap(entityId, timeRangeString, flowMapId, baselineId, true);
                break;
            case APPLICATION_COMPONENT:
                flowMapData = getUIServiceLocator().getComponentFlowmapUiService().getComponentFlowMap(entityId, timeRangeString, flowMapId, baselineId);
                break;
            case APPLICATION_COMPONENT_NODE:
                flowMapData = getUIServiceLocator().getNodeFlowmapUiService().getNodeFlowMap(entityId, timeRangeString, flowMapId, baselineId);
                break;
            case BUSINESS_TRANSACTION:
                // Only the business transaction map also takes rootEntityId, which defaults to -1
                // when the query parameter is absent.
                flowMapData = getUIServiceLocator().getBTFlowmapUiService().getBusinessTransactionFlowMap(entityId, rootEntityId, timeRangeString, flowMapId, baselineId);
                break;
            case BACKEND:
                flowMapData = getUIServiceLocator().getBackendFlowmapUiService().getBackendFlowMap(entityId, timeRangeString, flowMapId, baselineId);
                break;
            default:
                // A valid EntityType that has no branch here is logged and reported as an
                // IllegalOperationException.
                logger.warn("Flow Map Error: Unknown entity type {} ", entityType);
                throw new IllegalOperationException("Flow Map Error: Unknown entity type");
        }
        return flowMapData;
    }

    @GET
    @Path("applicationId/{entityId}")
    @Produces({MediaType.APPLICATION_JSON})
    public long getApplicationIdFromEntity(@PathParam("entityId") long entityId, @QueryParam("entityType") String entityType)
            throws ServerException {
        // The value -1 is returned whenever no application id can be derived: for ACCOUNT, for an
        // entity that cannot be found, or for an unlisted type.
        long appId = -1;

        switch (EntityType.valueOf(entityType)) {
            case ACCOUNT:
                //just return appId, no application id
                break;
            case APPLICATION:
                // For an application, the entity id is itself the application id.
                appId = entityId;
                break;
            case APPLICATION_COMPONENT:
                // Lookup helpers come from the base service; a null result is only logged and the
                // method falls through with -1.
                ApplicationComponent appComponent = getApplicationComponentById(entityId);
                if (appComponent != null) {
                    appId = appComponent.getApplicationId();
                } else {
                    logger.warn("Get Application Id : Could not access Component with id {}", entityId);
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                // The node id is mapped to its component, and the application id is taken from
                // that component.
                ApplicationComponent component = getApplicationComponentByNodeId(entityId);
                if (component != null) {
                    appId = component.getApplicationId();
                } else {
                    logger.warn("Get Application Id : Could not access Node with id {}", entityId);
                }
                break;
            case BUSINESS_TRANSACTION:
                ABusinessTransactionObject bt = getBusinessTransactionById(entityId);
                if (bt != null) {
                    appId = bt.getApplicationId();
                } else {
                    logger.warn("Get Application Id : Could not access BT with id {}", entityId);
                }
                break;
            case BACKEND:
                // The backend is read as unresolved backend call info from the application
                // component manager.
                UnresolvedBackendCallInfo backend = getUIServiceLocator().getApplicationComponentManager().getUnresolvedBackendCallInfoById(entityId);
                if (backend != null) {
                    appId = backend.getApplicationId();
                } else {
                    logger.warn("Get Application Id : Could not access Backend with id {}", entityId);
                }
                break;
            default:
                // Unlike getFlowMapData, an unlisted type here is only logged and yields -1
                // instead of throwing.
                logger.warn("Get Application Id Error: Unknown entity type {}",entityType);
        }

        return appId;
    }

    @POST
    @Path("takeover")
    @Consumes({MediaType.APPLICATION_JSON})
    public Set<DashboardTakeoverSummary> takeoverDashboards(long[] dashboardIds) {
        CustomDashboardService customDashboardService = getUIServiceLocator().getCustomDashboardService();
        // Copying into a set drops duplicate ids, so [5, 5, 9] leads to exactly two takeover
        // calls.
        Set<Long> takeoverDashboardIds = Sets.newHashSet();
        for (long did: dashboardIds) {
            takeoverDashboardIds.add(did);
        }

        Set<DashboardTakeoverSummary> takeoverSummaries = Sets.newHashSet();
        for (long takeOverDashboardId: takeoverDashboardIds) {
            // Each id is taken over on its own. A ServerException is logged and recorded as a
            // failed summary with its message, so the endpoint itself does not throw for
            // per-dashboard failures.
            try {
                customDashboardService.takeoverDashboard(takeOverDashboardId);
                takeoverSummaries.add(new DashboardTakeoverSummary(takeOverDashboardId, true));
            } catch (ServerException e) {
                logger.error("Failed to take over the dashboard: {}", takeOverDashboardId, e);
                takeoverSummaries.add(new DashboardTakeoverSummary(takeOverDashboardId, false, e.getMessage()));
            }
        }

        return takeoverSummaries;
    }

    @VisibleForTesting
    protected CustomDashboardService getCustomDashboardService() {
        return getUIServiceLocator().getCustomDashboardService();
    }

    @VisibleForTesting
    protected DBServerStore getDBServerStore() throws ServerException {
        // The store is fetched from the DB monitoring service on each call, not cached on the
        // instance.
        return getUIServiceLocator().getDBMonService().dbServerStore();
    }

    protected IPolicyManager getPolicyManager() {
        return getUIServiceLocator().getPolicyManager();
    }

    protected IApplicationManager getApplicationManager() {
        return getUIServiceLocator().getApplicationManager();
    }

    protected DatabaseHealthFetcher getDatabaseHealthFetcher() {
        return databaseHealthFetcher;
    }

    @VisibleForTesting
    protected IApplicationComponentManager getApplicationComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }

    @VisibleForTesting
    HealthStatus[] getHealthData(WidgetDataQuery wdq) throws ServerException {
        // Builds one HealthStatus per target entity, either the ids named in the query or, for
        // ALL, every entity getEntities returns.
        HealthQuery healthQuery = wdq.getHealthQuery();

        // A query is rejected when it lacks an entity type or selection type, when ALL needs an
        // application scope but the application id is 0, or when SPECIFIED has no id array.
        if (healthQuery == null || healthQuery.getEntityType() == null ||
                healthQuery.getEntitySelectionType() == null ||
                (isApplicationIdNeeded(healthQuery) && healthQuery.getApplicationId() == 0) ||
                (healthQuery.getEntitySelectionType() == EntitySelectionType.SPECIFIED && healthQuery.getEntityIds() == null)) {

            throw new IllegalArgumentException("Health query is invalid - " + healthQuery);
        }

        // Fetched for both selection types: under ALL it supplies the ids, and in every case it
        // supplies display names.
        HashMap<Long, AConfigObject> allEntitiesMap = getEntities(healthQuery.getEntityType(), healthQuery.getApplicationId(), wdq.getTimeRangeSpecifier());

        long[] entityIds;
        if (healthQuery.getEntitySelectionType() == EntitySelectionType.ALL) {
            // Under ALL, the ids are the map's keys, so the output order follows HashMap iteration
            // order and not any sorted order.
            entityIds = ArrayUtils.setToPrimitiveArray(allEntitiesMap.keySet());
        } else {
            entityIds = healthQuery.getEntityIds();
        }

        List<HealthStatus> healthDataList = new ArrayList<>();

        // A null or empty id array skips all lookups and yields an empty result array.
        if (entityIds != null && entityIds.length > 0) {
            Set<Long> entityIdSet = ArrayUtils.primitiveArrayToSet(entityIds);

            Map<IEntityDefinition, PerformanceState> performanceStateMap;

            EntityType entityType = wdq.getHealthQuery().getEntityType();

            // DB servers take their states from the database health fetcher; every other type uses
            // the custom dashboard service for the same time range.
            if (entityType == EntityType.DB_SERVER) {
                performanceStateMap = getDatabaseHealthFetcher().getHealthDataForDBServers(entityIdSet, wdq.getTimeRangeSpecifier(), false);
            } else {
                performanceStateMap = getCustomDashboardService().getPerformanceStatesForEntities(entityIdSet, entityType, wdq.getTimeRangeSpecifier());
            }

            // Results follow the order of entityIds. Each state is looked up by an
            // EntityDefinition built from the type and id, which matches how the state maps are
            // keyed.
            for (long entityId : entityIds) {
                IEntityDefinition key = new EntityDefinition(entityType, entityId);
                PerformanceState performanceState = performanceStateMap.get(key);

                HealthStatus healthStatus = new HealthStatus();
                AConfigObject entity = allEntitiesMap.get(entityId);
                // An id missing from the entity map, for example a specified entity that
                // getEntities did not return, gets the name "-" instead of failing.
                String entityName = (entity != null) ? entity.getName() : "-";

                healthStatus.setId(entityId);
                healthStatus.setName(entityName);

                if (performanceState != null) {
                    healthStatus.setPerformanceState(performanceState);
                } else {
                    // An id with no entry in the state map is reported as UNKNOWN, so every
                    // requested id appears in the output.
                    healthStatus.setPerformanceState(PerformanceState.UNKNOWN);
                }

                healthDataList.add(healthStatus);
            }
        }
        HealthStatus[] healthData = new HealthStatus[healthDataList.size()];
        healthData = healthDataList.toArray(healthData);
        return healthData;
    }

    private boolean isDashboardViewable(long dashboardId) throws ServerException {
        // A null permission object is treated as denial and throws, instead of being read as not
        // viewable.
        CustomDashboardPermissions customDashboardPermissions = getUIServiceLocator().getCustomDashboardService().getDashboardPermissions(dashboardId);

        if (null == customDashboardPermissions) {
            throw new UnauthorizedAccessException("Unauthorized access");
        }

        return customDashboardPermissions.isViewable();
    }

    private boolean upgradeContextIfNeeded(SharedAccess sharedAccess, long dashboardId) throws ServerException {
        boolean upgradeUserContextCalled = false;
        // A non-empty share token takes precedence. In that case the permission override below is
        // not consulted, and the token upgrade decides the flag.
        if (sharedAccess != null && StringUtils.isNotEmpty(sharedAccess.getToken())) {
            upgradeUserContextCalled = upgradeUserContext(sharedAccess);
        } else if (getCurrentUser() != null && ControllerFlags.getInstance().isCustomDashboardPermissionOverrideEnabled()) {
            // Viewability is checked before the upgrade, so a user without view rights is refused
            // and gets no raised context.
            if (!isDashboardViewable(dashboardId)) {
                throw new UnauthorizedAccessException("Unauthorized access");
            }

            getCustomDashboardService().upgradeUserContext(dashboardId);
            // Set only after the upgrade call returns, so a failure inside it leaves the flag
            // false for the caller's finally block.
            upgradeUserContextCalled = true;
        }
        return upgradeUserContextCalled;
    }

    private void validateHealthListQueries(WidgetDataQuery wdq) {
        HealthQuery query = wdq.getHealthQuery();
        // Batch health-list queries need a health query, SPECIFIED selection and, when ids are
        // present, exactly one id. Each error message names the widget GUID.
        if(query == null) {
            throw new IllegalArgumentException("No health query found for widget batch call:"+wdq.getWidgetGUID());
        }
        if(!EntitySelectionType.SPECIFIED.equals(query.getEntitySelectionType())) {
            throw new IllegalArgumentException("Only SPECIFIED entity selection type is supported batch call. Widget:"+wdq.getWidgetGUID());
        }
        if(query.getEntityIds() != null && query.getEntityIds().length != 1){
            throw new IllegalArgumentException("Only 1 entity of type policy supported for batch call. Widget:"+wdq.getWidgetGUID());

        }
    }

    private boolean isApplicationIdNeeded(HealthQuery healthQuery) {
        // An application id is required only for ALL selection over application-scoped types. For
        // example, ALL BUSINESS_TRANSACTION needs it, while ALL APPLICATION, ALL DB_SERVER or any
        // SPECIFIED query does not.
        return healthQuery.getEntitySelectionType() == EntitySelectionType.ALL && healthQuery.getEntityType() != EntityType.APPLICATION &&
                healthQuery.getEntityType() != EntityType.DB_SERVER && healthQuery.getEntityType() != EntityType.MACHINE_INSTANCE;
    }

    private HashMap<Long, AConfigObject> getEntities(EntityType entityType, long applicationId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        HashMap<Long, AConfigObject> entityMap = new HashMap<>();

        AConfigObject[] entities = null;
        // Each branch loads the candidate entities for one type. Applications and components are
        // filtered to live ones for the time range, and any type without a branch is rejected.
        switch (entityType) {
            case APPLICATION:
                AllApplications allApplications = getApplicationManager().getLiveApplicationsAllTypes(timeRangeSpecifier);
                if (allApplications != null) {
                    // The commons-lang addAll concatenates the APM and EUM web application arrays,
                    // then the mobile containers. Its declared return type is Object[], hence the
                    // casts.
                    AConfigObject[] apmANDeum = (AConfigObject[])org.apache.commons.lang.ArrayUtils.addAll(allApplications.getApmApplications(), allApplications.getEumWebApplications());
                    AConfigObject[] allApps = (AConfigObject[])org.apache.commons.lang.ArrayUtils.addAll(apmANDeum, allApplications.getMobileAppContainers());
                    entities = allApps;
                }
                break;
            case APPLICATION_COMPONENT:
                entities = getUIServiceLocator().getApplicationComponentManager().getAllLiveApplicationComponents(applicationId, timeRangeSpecifier);
                break;
            case APPLICATION_COMPONENT_NODE:
                entities = getApplicationComponentManager().getLiveApplicationComponentNodesWithNoMetaDataByApplicationId(applicationId, timeRangeSpecifier);
                break;
            case BUSINESS_TRANSACTION:
                entities = getUIServiceLocator().getBusinessTransactionUiServiceImpl().getBusinessTransactions(applicationId);
                break;
            case DB_SERVER:
                DBServerStore store = getDBServerStore();
                Collection<DBServer> dbServers = store.getAll();
                // DB servers come from the store for all servers, not scoped by application, and
                // are converted into controller config objects.
                entities = DBMonServiceUtil.dbMonToController(dbServers);
                break;
            case POLICY:
                //don't get the live policies, just get them all.
                entities = getPolicyManager().getPoliciesFilteredByApplicationType(applicationId);
                break;
            default:
                // Any other entity type, such as MACHINE_INSTANCE, ends here with
                // IllegalArgumentException.
                throw new IllegalArgumentException("EntityType: " + entityType.toString() + " not supported");
        }

        // A null entity array gives an empty map. When two entities share an id, the later one in
        // the array wins.
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                entityMap.put(entities[i].getId(), entities[i]);
            }
        }

        return entityMap;
    }

    private Map<String, WidgetData> getAllWidgetPerformanceStates(WidgetDataQuery[] wdqs, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // There is one result per widget GUID, so the map is presized to the batch length.
        Map<String, WidgetData> allHealthRuleWidgetData = new HashMap<>(wdqs.length);
        Map<EntityType, Set<Long>> entityTypeToId = new HashMap<>();

        // Groups entity ids by type so states are fetched in one call per type. For example, two
        // POLICY widgets and one APPLICATION widget give two service calls.
        for (WidgetDataQuery wdq : wdqs) {
            EntityType entityType = wdq.getHealthQuery().getEntityType();
            long entityId = wdq.getHealthQuery().getEntityIds()[0];
            entityTypeToId.putIfAbsent(entityType, new HashSet<>());
            entityTypeToId.get(entityType).add(entityId);
        }
        Map<IEntityDefinition, PerformanceState> performanceStateMap = new HashMap<>();

        for (Map.Entry<EntityType, Set<Long>> entry : entityTypeToId.entrySet()) {
            // Every type, including DB_SERVER, goes through the custom dashboard service here, and
            // all groups share the batch's time range. Results merge into one map keyed by
            // EntityDefinition.
            Map<IEntityDefinition, PerformanceState> resultStates = getCustomDashboardService().getPerformanceStatesForEntities(
                    entry.getValue(), entry.getKey(), timeRangeSpecifier
            );
            performanceStateMap.putAll(resultStates);
        }
        // Memoises getEntities per type and application pair, so widgets that share a pair trigger
        // only one entity fetch.
        HashMap<String, HashMap<Long, AConfigObject>> entitiesMapCache = new HashMap<>();
        for (WidgetDataQuery wdq : wdqs) {
            WidgetData widgetData = new WidgetData();
            HealthStatus healthData = new HealthStatus();
            long entityId = wdq.getHealthQuery().getEntityIds()[0];
            HealthQuery healthQuery = wdq.getHealthQuery();
            EntityType entityType = healthQuery.getEntityType();
            IEntityDefinition key = new EntityDefinition(entityType, entityId);
            PerformanceState performanceState = performanceStateMap.get(key);

            // The key is the type's string form followed by the application id.
            String cacheKey = healthQuery.getEntityType()+""+healthQuery.getApplicationId();
            HashMap<Long, AConfigObject> entitiesMap;

            if(entitiesMapCache.containsKey(cacheKey)) {
                entitiesMap = entitiesMapCache.get(cacheKey);
            } else {
                // On a cache miss, entities are fetched with this query's own time range, which
                // the callers have required to equal the batch range.
                entitiesMap = getEntities(healthQuery.getEntityType(), healthQuery.getApplicationId(), wdq.getTimeRangeSpecifier());
                entitiesMapCache.put(cacheKey, entitiesMap);
            }

            AConfigObject entity = entitiesMap.get(entityId);
            // As in getHealthData, a missing entity is named "-" and a missing state becomes
            // UNKNOWN.
            String entityName = (entity != null) ? entity.getName() : "-";
            healthData.setName(entityName);
            healthData.setId(entityId);

            if (performanceState != null) {
                healthData.setPerformanceState(performanceState);
            } else {
                healthData.setPerformanceState(PerformanceState.UNKNOWN);
            }

            // Each widget's result holds exactly one HealthStatus, matching the single-entity rule
            // the callers enforce.
            widgetData.setHealthData(new HealthStatus[]{
                    healthData
            });

            // Results are keyed by widget GUID, so a GUID repeated in the batch keeps only the
            // last widget's data.
            allHealthRuleWidgetData.put(wdq.getWidgetGUID(), widgetData);
        }
        return allHealthRuleWidgetData;
    }

    private MetricBaseline getBaselineForMMC(MetricMatchCriteria mmc) throws ServerException {
        // With the active-baseline option set, the application's default baseline is used and any
        // stored baseline id is ignored; otherwise the baseline is fetched by its id.
        if (mmc.isUseActiveBaseline()) {
            return getUIServiceLocator().getBaselineUiService().getDefaultBaseline(mmc.getApplicationId());
        } else {
            return getUIServiceLocator().getMetricBaselineService().getBaselineById(mmc.getBaselineId());
        }
    }

    private LeafMetricTreeItem getMetricIdFromAppIdAndPath(long appId, String[] path) throws ServerException {
        // A leaf needs at least one parent segment to browse from, so a single-segment or empty
        // path resolves to null.
        if (path.length < 2) {
            return null;
        }
        final String leafName = path[path.length - 1];
        // Will include the last item in the path, so remove it.
        path = (String[]) org.apache.commons.lang.ArrayUtils.remove(path, path.length - 1);
        // Children are listed at every liveness status, so an inactive metric can still resolve.
        AMetricTreeItem[] nodes = getUIServiceLocator().getMetricBrowser().getMetricTreeChildrenOfPath(appId, null, LivenessStatus.ALL, path);

        if (nodes == null) {
            return null;
        }

        // Only leaf children are compared, by exact name; the first match is returned and folders
        // with the same name are ignored.
        for (AMetricTreeItem node : nodes) {
            if (node instanceof LeafMetricTreeItem) {
                LeafMetricTreeItem leafNode = (LeafMetricTreeItem) node;

                if (leafNode.getName().equals(leafName)) {
                    return leafNode;
                }
            }
        }

        return null;
    }

    private void processMetricQueriesForContext(MetricQuery[] metricQueries) throws ServerException {
        // Rewrites context metric queries in place: logical metric paths become concrete metric
        // ids and scopes.
        for (int i = 0; i < metricQueries.length; i++) {
            MetricMatchCriteria metricMatchCriteria = metricQueries[i].getMetricMatchCriteria();
            // Queries with affected-entity criteria, or whose expression is not a single leaf, are
            // left untouched.
            if (metricMatchCriteria.getAffectedEntityMatchCriteria() != null || !(metricMatchCriteria.getMetricExpression() instanceof LeafMetricExpression)) {
                continue;
            }

            LeafMetricExpression leafMetricExpression = (LeafMetricExpression) metricMatchCriteria.getMetricExpression();
            AbstractMetricDefinition metricDefinition = leafMetricExpression.getMetricDefinition();
            String logicalName = metricDefinition.getLogicalMetricName();
            // The logical metric name is split on pipes into the path segments used to browse the
            // metric tree.
            String[] path = logicalName.split(REGEX_LOGICAL_METRIC_NAME);

            LeafMetricTreeItem leaftMetricTreeItem = getMetricIdFromAppIdAndPath(metricMatchCriteria.getApplicationId(), path);
            if (leaftMetricTreeItem != null) {
                // The resolved id and scope are written into the metric definition object the
                // query already holds, so later widget-data calls see the concrete metric.
                metricDefinition.setMetricId(leaftMetricTreeItem.getMetricId());
                metricDefinition.setScope(new EntityDefinition(leaftMetricTreeItem.getType(), leaftMetricTreeItem.getEntityId()));
            } else {
                // An unresolved query becomes null, leaving the array length unchanged; the graph
                // path skips null entries.
                metricQueries[i] = null;
            }
        }
    }

    private GraphWidgetData getGraphWidgetDataInternal(MetricQuery[] metricQueries, int maxDataPointsPerMetric) throws ServerException {
        // Maps each match criteria to its baseline so the widget data service can overlay
        // baselines on the graph.
        Map<MetricMatchCriteria, MetricBaseline> metricQueryToBaselineMap = new HashMap<>();

        for (MetricQuery metricQuery : metricQueries) {
            if (metricQuery != null) {
                MetricMatchCriteria mmc = metricQuery.getMetricMatchCriteria();
                // A baseline is looked up only when the active baseline is requested or a positive
                // baseline id is set; a baseline id of 0 or less with the option off means no
                // baseline.
                if (mmc != null && (mmc.isUseActiveBaseline() || mmc.getBaselineId() > 0)) {
                    metricQueryToBaselineMap.put(mmc, getBaselineForMMC(mmc));
                }
            }
        }
        // The full array, nulls included, goes to the service together with the baseline map and
        // the data-point cap.
        return getUIServiceLocator().getWidgetDataService().getGraphWidgetData(metricQueries, metricQueryToBaselineMap, maxDataPointsPerMetric);
    }

    private MetricLabelInfo replaceOverflowBTName(MetricLabelInfo metricLabelInfo) {
        // The default-transaction marker token in a display name is replaced by "All Other
        // Traffic". The object is changed in place and returned.
        if (metricLabelInfo.getMetricDisplayName().contains("_APPDYNAMICS_DEFAULT_TX_")) {
            metricLabelInfo.setMetricDisplayName(metricLabelInfo.getMetricDisplayName().replace("_APPDYNAMICS_DEFAULT_TX_", "All Other Traffic"));
        }

        return metricLabelInfo;
    }
}
