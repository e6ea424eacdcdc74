package com.appdynamics.ui.api.dbmon.services.customMetrics;

import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryDashboardEntry;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricsListEntry;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Interface served under "dbCustomQueryMetrics". It is left out of TS code generation only, not
 * AS3, so changed signatures still reach the other generated clients.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("dbCustomQueryMetrics")
public interface DBCustomQueryMetricsUiService {

    /**
     * Gets all entries.
     * @return
     */
    @GET @Path("getAll")
    @Produces("application/json")
    public DBCustomQueryMetricsListEntry[] getAll() throws ServerException;

    /**
     * Gets entries by db config ids.
     * @param configIds
     * @return
     */
    @POST @Path("getByConfigIds")
    @Produces("application/json")
    public DBCustomQueryMetricsListEntry[] getByConfigIds(long[] configIds) throws ServerException;

    /**
     * Creates a new entry.
     * @param requestData
     * @return
     */
    @POST @Path("create")
    @Consumes("application/json")
    @Produces("application/json")
    public DBCustomQueryMetricsListEntry create(DBCustomQueryMetricRequestData requestData) throws ServerException;

    /**
     * Updates entry by customQueryMetricConfig id
     * @param requestData
     * @return
     * @throws ServerException
     */
    @POST @Path("update")
    @Consumes("application/json")
    @Produces("application/json")
    public DBCustomQueryMetricsListEntry update(DBCustomQueryMetricRequestData requestData) throws ServerException;

    /**
     * Deletes a single entry from the server
     * @param id
     * @throws ServerException
     */
    @DELETE
    @Path("delete/{id}")
    public void delete(@PathParam("id") long id) throws ServerException;

    /**
     * Deletes entries by customQueryMetricConfig id
     * @param ids
     * @throws ServerException
     */
    @POST
    @Path("batchDelete")
    public void batchDelete(Long[] ids) throws ServerException;

    /**
     * Gets metrics by serverId
     * @param serverId
     * @param isCluster
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getMetrics/{serverId}")
    @Produces("application/json")
    public DBCustomQueryDashboardEntry[] getMetrics(@PathParam("serverId") long serverId, @QueryParam("isCluster") boolean isCluster) throws ServerException;

    /**
     * Returns metric data for the input metric ids or paths given the specified input filter.
     * @param serverId
     * @param timeRangeString
     * @param isCluster
     * @param metricIdsOrPaths list of ids or paths
     * @param maxDataPointsPerMetric
     * @return
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @POST @Path("metrics")
    @Consumes("application/json")
    @Produces("application/json")
    public MetricData[] getMetricData(@QueryParam("serverId") long serverId,
                                      @QueryParam("timeRangeString") String timeRangeString,
                                      @QueryParam("isCluster") boolean isCluster,
                                      List<String> metricIdsOrPaths,
                                      @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;

    /**
     * Tries to return the values for the input metrics for the specified baseline with an input range size (granularityMinutes).
     * @param serverId
     * @param baselineId
     * @param timeRangeString
     * @param isCluster
     * @param metricIdsOrPaths list of ids or paths
     * @param maxDataPointsPerMetric
     * @return MetricData[]
     * @throws ServerException
     */
    @POST @Path("baselinemetrics")
    @Consumes("application/json")
    @Produces("application/json")
    public MetricData[] getBaselineMetricData(@QueryParam("serverId") long serverId,
                                              @QueryParam("baselineId") long baselineId,
                                              @QueryParam("timeRangeString") String timeRangeString,
                                              @QueryParam("isCluster") boolean isCluster,
                                              List<String> metricIdsOrPaths,
                                              @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric,
                                              @QueryParam("granularityMinutes") @DefaultValue("1") long granularityMinutes) throws ServerException;
}
