/*
 * Serves dashboard graph data over REST under the "dashboardUiService" path, and hands dashboard
 * summary lookups to the dashboard manager. getEntityStatsData sends the request to the BT
 * dashboard graph service according to the entity type string. It then rolls up points only when
 * the granularity-enabled metric query service is off, and normalizes the result's timeslices.
 * getLinkStatsData fetches three metrics (cpm, art, epm) in one of two ways, chosen by the same
 * configuration flag: through the metric query UI service with one query scope per metric, or
 * through the metric query manager. setDashboardGraphData then sorts the returned series into
 * graph slots by metric id.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.api.platform.admin.DashboardUiService;
import com.appdynamics.ui.apm.impl.ApmServiceLocator;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.metric.MetricDataQueryScope;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("dashboardUiService")
@UiCodeGen
public class DashboardGraphService extends AUiService implements DashboardUiService {

    @Override
    public CustomDashboardSummary[] getAllDashboardSummaries(boolean includeLegacy) throws ServerException {
        // Passes includeLegacy through unchanged and returns whatever array the dashboard manager
        // produces.
        return getUIServiceLocator().getDashboardManager().getAllDashboardSummaries(includeLegacy);
    }

    @GET
    @Path("entityStatsGraphData/{entityId}")
    @Produces({"application/json"})
    public DashboardGraphData getEntityStatsData(@PathParam("entityId") long entityId, @QueryParam("entityType") String entityType,
                                                 @QueryParam("time-range") String timeRangeString, @QueryParam("baselineId") long baselineId,
                                                 @QueryParam("maxNumDataPoints") int maxNumDataPoints)
            throws ServerException
    {
        // A baseline is used only for a positive id, so zero or a negative id turns it off; the id
        // is still passed along in every case.
        boolean useBaseline = baselineId > 0;
        BtDashboardGraphService btDashboardGraphService = getUIServiceLocator().getBTDashboardGraphService();
        // The parsed time range and the baseline settings are shared by all entity-type branches
        // below.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        DashboardGraphData graphData = null;
        // Matching is an exact, case-sensitive comparison with the enum's string form, and a null
        // entityType throws NullPointerException here.
        if (entityType.equals(EntityType.APPLICATION.toString())) {
            graphData = btDashboardGraphService.getApplicationDashboardGraphData(entityId, timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
        } else if (entityType.equals(EntityType.APPLICATION_COMPONENT.toString())) {
            // Application components and backends both use
            // getApplicationComponentDashboardGraphData, and differ only in how the flow item
            // identifier is built: the single-argument form here, and the (entityId, false) form
            // for backends.
            TransactionFlowItemIdentifier flowItemIdentifier = new TransactionFlowItemIdentifier(entityId);
            graphData = btDashboardGraphService.getApplicationComponentDashboardGraphData(flowItemIdentifier, timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
        } else if (entityType.equals(EntityType.APPLICATION_COMPONENT_NODE.toString())) {
            graphData = btDashboardGraphService.getApplicationComponentNodeDashboardGraphData(entityId, timeRangeSpecifier,baselineId,useBaseline, maxNumDataPoints);
        }else if (entityType.equals(EntityType.BUSINESS_TRANSACTION.toString())) {
            graphData = btDashboardGraphService.getBtDashboardGraphData(entityId, timeRangeSpecifier, baselineId, useBaseline , maxNumDataPoints);
        }else if (entityType.equals(EntityType.BACKEND.toString())) {
            TransactionFlowItemIdentifier flowItemIdentifier = new TransactionFlowItemIdentifier(entityId, false);
            graphData = btDashboardGraphService.getApplicationComponentDashboardGraphData(flowItemIdentifier, timeRangeSpecifier, baselineId, useBaseline, maxNumDataPoints);
        }
        else
        {
            // Any type string not listed above fails the request before any configuration or
            // rollup work is done.
            throw new IllegalOperationException("getEntityStatsData(): Unknown entity type");
        }

        // The configuration manager is fetched from the Guice injector on each call rather than
        // held in a field.
        IConfigurationManagerInternal configurationManager = GuiceEJBInjectorHolder.getInjector().
                getInstance(IConfigurationManagerInternal.class);

        // Rollup happens only when the granularity-enabled query service is off and a positive
        // limit is given. For example, with maxNumDataPoints 0 the data is returned as the graph
        // service produced it.
        if ((!configurationManager.isMetricQueryServiceEnabledWithGranularity()) && (maxNumDataPoints > 0)) {
            rollup(graphData, maxNumDataPoints);
        }

        // Runs on every successful path, whether or not rollup ran.
        MetricDataTimesliceUtil.fixDashboardGraphData(graphData);

        return graphData;
    }

    /**
     * Gets the cpm, art and epm data of the link.
     */
    @GET
    @Path("linkStatsGraphData")
    @Produces({"application/json"})
    public DashboardGraphData getLinkStatsData(@QueryParam("sourceEntityId") long sourceEntityId,
                                               @QueryParam("sourceEntityType") String sourceEntityType,
                                               @QueryParam("artMetricId") long artMetricId,
                                               @QueryParam("cpmMetricId") long cpmMetricId,
                                               @QueryParam("epmMetricId") long epmMetricId,
                                               @QueryParam("time-range") String timeRangeString,
                                               @QueryParam("baselineId") long baselineId,
                                               @DefaultValue("50") @QueryParam("max-data-points") int maxDataPointsPerMetric)
            throws ServerException {
        // EntityType.valueOf throws for an unknown or null type name. Because the scope is built
        // before the branch, a bad type fails in both modes.
        EntityDefinition scope = new EntityDefinition(EntityType.valueOf(sourceEntityType), sourceEntityId);
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        MetricData[] resultData;
        // Uses the same granularity flag as getEntityStatsData, read here through
        // ApmServiceLocator.
        if (ApmServiceLocator.getConfigurationManager().isMetricQueryServiceEnabledWithGranularity()) {
            MetricDataQueryScope[] metricDataQueryScopes = new MetricDataQueryScope[3];
            // Array position does not matter later, because setDashboardGraphData matches results
            // by metric id.
            metricDataQueryScopes[0] = createMetricDataQueryScope(sourceEntityType, sourceEntityId, cpmMetricId);
            metricDataQueryScopes[1] = createMetricDataQueryScope(sourceEntityType, sourceEntityId, artMetricId);
            metricDataQueryScopes[2] = createMetricDataQueryScope(sourceEntityType, sourceEntityId, epmMetricId);

            MetricDataRequest metricDataRequest = new MetricDataRequest();
            metricDataRequest.setMetricDataQueries(metricDataQueryScopes);
            // This branch builds its time range again from the raw string through
            // createFromPreferenceString, instead of using timeRange from above.
            metricDataRequest.setTimeRangeSpecifier(TimeRangeUtil.createFromPreferenceString(timeRangeString));
            // The max-data-points limit applies per metric and defaults to 50 when the parameter
            // is absent.
            metricDataRequest.setMaxSize(maxDataPointsPerMetric);

            resultData = AdInjector.getMetricQueryUiService().getMetricDataListByMaxDataPoints(metricDataRequest);
        } else {
            IMetricQueryManager metricQuery = getUIServiceLocator().getMetricQueryManager();
            long[] metricIds = {cpmMetricId, artMetricId, epmMetricId};
            // The false argument is passed as given; the result order here is also irrelevant to
            // the mapping.
            resultData = metricQuery.getMetricData(metricIds, scope, timeRange, false);
        }

        return setDashboardGraphData(resultData, cpmMetricId, artMetricId, epmMetricId);
    }

    /**
     * Builds one query scope for a single metric on the source entity; the type name is parsed
     * again on each call.
     */
    private MetricDataQueryScope createMetricDataQueryScope(String sourceEntityType, long entityId, long metricId) {
        MetricDataQueryScope metricDataQueryScope = new MetricDataQueryScope();
        metricDataQueryScope.setEntityType(EntityType.valueOf(sourceEntityType));
        metricDataQueryScope.setEntityId(entityId);
        metricDataQueryScope.setMetricId(metricId);
        return metricDataQueryScope;
    }

    /**
     * Sets the graph data.
     */
    private DashboardGraphData setDashboardGraphData(MetricData[] metricDatas, long cpmMetricId, long artMetricId, long epmMetricId) {
        // A fresh object is returned even when nothing matches, so callers get empty graph data,
        // not null.
        DashboardGraphData graphData = new DashboardGraphData();

        // A null result array, null entries, and series whose id matches none of the three are
        // skipped.
        if (metricDatas != null) {
            for (MetricData metricData : metricDatas) {
                if (metricData != null) {
                    // The if-else chain gives each series at most one slot. If ids repeat, for
                    // example cpmMetricId = artMetricId = 7, a series with id 7 fills only calls
                    // per minute. A later series with the same id overwrites an earlier one.
                    if (metricData.getMetricId() == cpmMetricId) {
                        graphData.setCallsPerMinuteData(metricData);
                        // dataAvailable becomes true as soon as any one of the three series is
                        // found.
                        graphData.setDataAvailable(true);
                    } else if (metricData.getMetricId() == artMetricId) {
                        graphData.setAverageResponseTimeData(metricData);
                        graphData.setDataAvailable(true);
                    } else if (metricData.getMetricId() == epmMetricId) {
                        graphData.setErrorsPerMinuteData(metricData);
                        graphData.setDataAvailable(true);
                    }
                }
            }
        }

        return graphData;

    }
}
