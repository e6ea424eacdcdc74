/*
 * Serves dashboard graph data as JSON under the "dashboardUiService" path, for a single entity or
 * for a link between entities. Both endpoints turn the "time-range" query parameter into a
 * TimeRangeSpecifier through the inherited getTimeRangeFromUrlParam helper. The entity endpoint
 * chooses a per-type method of the BT dashboard graph service, may then call rollup, and always
 * finishes with a timeslice fix-up. The link endpoint asks the metric query manager for three
 * metrics in one call and assigns the results by position.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("dashboardUiService")
@UiCodeGen
public class DashboardGraphService extends AUiService {
    @GET
    @Path("entityStatsGraphData/{entityId}")
    @Produces({MediaType.APPLICATION_JSON})
    public DashboardGraphData getEntityStatsData(@PathParam("entityId") long entityId,
            @QueryParam("entityType") String entityType, @QueryParam("time-range") String timeRangeString,
            @QueryParam("baselineId") long baselineId, @QueryParam("maxNumDataPoints") int maxNumDataPoints)
            throws ServerException {

        // Any id above zero turns baseline use on; for 0 or a negative id the flag is false, but
        // the id is still passed along unchanged.
        boolean useBaseline = (baselineId > 0);

        BtDashboardGraphService eis = getUIServiceLocator().getBTDashboardGraphService();

        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRangeString);

        DashboardGraphData graphData;
        // The query string is matched exactly, and case-sensitively, against each enum constant's
        // toString(); the first match picks the service call.
        if (entityType.equals(EntityType.APPLICATION.toString())) {
            graphData = eis.getApplicationDashboardGraphData(entityId, timeRangeSpecifier, baselineId, useBaseline,
                    maxNumDataPoints);
        }
        else if (entityType.equals(EntityType.APPLICATION_COMPONENT.toString())) {
            // Application components are wrapped with the single-argument identifier constructor.
            // BACKEND below uses the same service method but the two-argument constructor with
            // false.
            TransactionFlowItemIdentifier flowItemIdentifier = new TransactionFlowItemIdentifier(entityId);
            graphData = eis.getApplicationComponentDashboardGraphData(flowItemIdentifier, timeRangeSpecifier,
                    baselineId, useBaseline, maxNumDataPoints);
        }
        else if (entityType.equals(EntityType.APPLICATION_COMPONENT_NODE.toString())) {
            graphData = eis.getApplicationComponentNodeDashboardGraphData(entityId, timeRangeSpecifier, baselineId,
                    useBaseline, maxNumDataPoints);
        }
        else if (entityType.equals(EntityType.BUSINESS_TRANSACTION.toString())) {
            graphData = eis.getBtDashboardGraphData(entityId, timeRangeSpecifier, baselineId, useBaseline,
                    maxNumDataPoints);
        }
        else if (entityType.equals(EntityType.BACKEND.toString())) {
            TransactionFlowItemIdentifier flowItemIdentifier = new TransactionFlowItemIdentifier(entityId,false);
            graphData = eis.getApplicationComponentDashboardGraphData(flowItemIdentifier, timeRangeSpecifier,
                    baselineId, useBaseline, maxNumDataPoints);
        }
        else {
            // Any entityType that matches none of the five constants ends the request here, so
            // nothing is rolled up or returned.
            throw new IllegalOperationException("getEntityStatsData(): Unknown entity type");
        }
        // The configuration manager is fetched from the Guice injector on every request rather
        // than held in a field.
        IConfigurationManagerInternal configurationManager = GuiceEJBInjectorHolder.getInjector().getInstance(
                IConfigurationManagerInternal.class);
        // rollup runs only when both hold: the granularity-aware metric query service is off, and
        // the caller asked for a positive cap. For example, maxNumDataPoints=0 skips it, and so
        // does an enabled service with a cap of 60.
        if (!configurationManager.isMetricQueryServiceEnabledWithGranularity() && maxNumDataPoints > 0) {
            rollup(graphData, maxNumDataPoints);
        }
        // Runs on every successful path, after any rollup, so the data it adjusts is the final
        // series.
        MetricDataTimesliceUtil.fixDashboardGraphData(graphData);
        return graphData;
    }

    @GET
    @Path("linkStatsGraphData")
    @Produces({MediaType.APPLICATION_JSON})
    public DashboardGraphData getLinkStatsData(@QueryParam("sourceEntityId") long sourceEntityId,
            @QueryParam("sourceEntityType") String sourceEntityType,
            @QueryParam("artMetricId") long artMetricId,
            @QueryParam("cpmMetricId") long cpmMetricId,
            @QueryParam("epmMetricId") long epmMetricId,
            @QueryParam("time-range") String timeRangeString,
            @QueryParam("baselineId") long baselineId) throws ServerException {

        // EntityType.valueOf needs the exact constant name; any other string, including a case
        // mismatch, throws IllegalArgumentException before any query is made.
        EntityDefinition scope = new EntityDefinition(EntityType.valueOf(sourceEntityType), sourceEntityId);
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        IMetricQueryManager metricQuery = getUIServiceLocator().getMetricQueryManager();

        // The array order (calls, response time, errors) differs from the parameter order. The
        // setters below read resultData by these same positions, so both must change together.
        long[] metricIds = { cpmMetricId, artMetricId, epmMetricId };
        MetricData[] resultData = metricQuery.getMetricData(metricIds, scope, timeRange, false);

        DashboardGraphData graphData = new DashboardGraphData();
        graphData.setCallsPerMinuteData(resultData[0]);
        graphData.setAverageResponseTimeData(resultData[1]);
        graphData.setErrorsPerMinuteData(resultData[2]);
        // Set to true whatever the three MetricData results contain.
        graphData.setDataAvailable(true);
        return graphData;
    }
}
