/*
 * Serves HTTP lookups under /rca: metric ids by name, node exit data from the flow map, and
 * baselines by name. It also serves batch reads of metric and baseline data, and accepts finished
 * ML results for the RCA session handler. The batch endpoints turn each query into a single-metric
 * request scoped to its entity and time range. They return an empty list when the request, its
 * queries or its time range is missing. Some services arrive as injected context parameters; the
 * baseline services are fetched from the Guice injector on each call.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.apm.flowmap.api.NodeFlowMapService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.ui.common.api.metric.MetricDataQueryScope;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.rca.MLServiceResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.manage.rca.RcaSessionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.ArrayUtils;

@Path("/rca")
public class RcaMetadataResource extends Resource
{
    /**
     * For a given application ID and metric name, returns the metric ID.
     */
    @GET
    @Path("getIdByName/{appid}/{metricName}")
    @Produces("application/json")
    public Response getMetricIdByName(@Context IMetricQueryManager metricQueryManager, @PathParam("appid") long appId, @PathParam("metricName") String metricName) throws ServerException
    {
        return Response.ok(metricQueryManager.getMetricIdByName(appId, true, metricName)).build();
    }

    /**
     * Given a specific node ID, return the exit data of the node flow map
     */
    @GET
    @Path("getNodeFlowMap/{nodeId}")
    @Produces("application/json")
    public Response getNodeFlow(@Context NodeFlowMapService nodeFlowMapService, @PathParam("nodeId") long nodeId) throws ServerException
    {
        return Response.ok(nodeFlowMapService.getNodeExitData(nodeId)).build();
    }


    /**
     * For each query, retrieve the metric data of its metric ID within its entity scope.
     * @param request Details requesting the APM metric
     */
    @POST
    @Path("retrieveMetricData")
    @Produces("application/json")
    @Consumes("application/json")
    public List<MetricData> getMetricData(@Context IMetricQueryManager metricQueryManager, MetricDataRequest request) throws ServerException
    {
        // A missing request, query list or time range gives an empty list with status 200, not an
        // error.
        if(request == null || request.getMetricDataQueries() == null || request.getTimeRangeSpecifier() == null)
        {
            return Collections.emptyList();
        }

        TimeRangeSpecifier timeRangeSpecifier = request.getTimeRangeSpecifier();
        List<MetricData> results = new ArrayList<>();

        // Each query becomes its own one-element id array and its own entity scope, so the manager
        // is called once per query.
        for(MetricDataQueryScope query : request.getMetricDataQueries())
        {
            EntityDefinition scope = new EntityDefinition(query.getEntityType(), query.getEntityId());
            MetricData[] data = metricQueryManager.getMetricData(new long[] {query.getMetricId()}, scope, timeRangeSpecifier, false);

            // When no data comes back, an empty MetricData is added instead of skipping the query.
            // The output therefore always has one entry per query, in query order. For example,
            // three queries where the second finds nothing give [data, empty, data].
            if(data != null && ArrayUtils.isNotEmpty(data))
            {
                results.add(data[0]);
            }
            else
            {
                results.add(new MetricData());
            }
        }
        return results;
    }

    /**
     * Passes the execution result to the RCA session handler.
     */
    @POST
    @Path("executionComplete")
    @Consumes("application/json")
    public Response getMetricData(@Context RcaSessionHandler rcaSessionHandler, MLServiceResult result) throws ServerException
    {
        rcaSessionHandler.executionComplete(result);
        return Response.ok().build();
    }


    /**
     * For a given application ID and metric name, returns the baseline.
     */
    @GET
    @Path("getBaselineIdByName/{appid}/{metricName}")
    @Produces("application/json")
    public Response getBaselineIdByName(@PathParam("appid") long appId, @PathParam("metricName") String metricName) throws ServerException
    {
        // The baseline service is looked up from the Guice injector on every request rather than
        // being injected as a context parameter.
        MetricBaselineService metricBaselineService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
        return Response.ok(metricBaselineService.getBaselineByNameAndAppId(appId, metricName)).build();
    }

    /**
     * For each query, retrieve the baseline metric data of its metric ID within its entity scope.
     * @param request Details requesting the baseline metric
     */
    @POST
    @Path("retrieveMetricBaselineData")
    @Produces("application/json")
    @Consumes("application/json")
    public List<MetricData> getMetricBaselineData(MetricDataRequest request) throws ServerException
    {
        // Same guard as the metric batch: any missing part of the request yields an empty list.
        if(request == null || request.getMetricDataQueries() == null || request.getTimeRangeSpecifier() == null)
        {
            return Collections.emptyList();
        }

        TimeRangeSpecifier timeRangeSpecifier = request.getTimeRangeSpecifier();
        List<MetricData> results = new ArrayList<>();
        MetricBaselineDataReaderService metricBaselineDataReaderService = GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineDataReaderService.class);

        for(MetricDataQueryScope query : request.getMetricDataQueries())
        {
            // Each query is read as a single-metric request with the request's baseline setting,
            // and only the first element of the returned array is used.
            MetricData data = metricBaselineDataReaderService.getMetricBaselineData(new long[] {query.getMetricId()}, request.getMetricBaseline(), query.getEntityType(), query.getEntityId(), timeRangeSpecifier)[0];

            // Unlike getMetricData, a null result is skipped rather than replaced. Positions in
            // the returned list can then drift from the query order; for example, three queries
            // where the second is null give two entries.
            if(data != null)
            {
                results.add(data);
            }
        }

        return results;
    }

}
