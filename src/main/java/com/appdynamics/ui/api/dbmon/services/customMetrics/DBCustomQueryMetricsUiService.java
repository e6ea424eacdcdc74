/*
 * Declares JAX-RS endpoints under the dbCustomQueryMetrics path for managing database custom query
 * metric configurations and reading their collected values. The configuration calls send and
 * return DBCustomQueryMetricsListEntry records as JSON, and deletions go by numeric id. The
 * dashboard and data calls take a server id with an isCluster flag, and the data calls return
 * MetricData arrays for a posted list of metric paths. Every method declares ServerException, so
 * callers handle the same checked exception across the whole service.
 */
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
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Database custom metrics services
 */

@UiCodeGen
@TSCodeGen(exclude = true)
@Path("dbCustomQueryMetrics")
public interface DBCustomQueryMetricsUiService {
	

    /**
     * Has no parameters and no body, so nothing in the request narrows the result; the entries
     * come back as a JSON array. Compare getByConfigIds, which selects by id.
     */
    @GET
    @Path("getAll")
    @Produces(MediaType.APPLICATION_JSON)
    public DBCustomQueryMetricsListEntry[] getAll()throws ServerException;
    

	@POST
	@Path("getByConfigIds")
	@Produces(MediaType.APPLICATION_JSON)
	public DBCustomQueryMetricsListEntry[] getByConfigIds(long[] configIds)throws ServerException;
	

	/**
	 * create custom metric from request 
	 */
	@POST
	@Path("create")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DBCustomQueryMetricsListEntry create(DBCustomQueryMetricRequestData dataEntry)throws ServerException;

	/**
	 * Takes the same request type as create and returns the resulting list entry, so both
	 * endpoints accept one JSON shape.
	 */
	@POST
	@Path("update")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DBCustomQueryMetricsListEntry update(DBCustomQueryMetricRequestData dataEntry)throws ServerException;
	
	/**
	 * The id is taken from the URL path, so DELETE delete/42 passes 42. A segment that cannot
	 * convert to long, such as delete/abc, makes JAX-RS answer with 404 before this method runs.
	 * There is no response body.
	 */
	@DELETE
	@Path("delete/{id}")
	public void delete( @PathParam("id") long id ) throws ServerException;
	
	/**
	 * The elements are boxed Long, unlike the primitive long[] of getByConfigIds, so a JSON null
	 * element can arrive as a null entry in the array.
	 */
	@POST
	@Path("batchDelete")
	public void batchDelete( Long[] ids )throws ServerException;


	/**
	 * Return list of metrics for cluster dashboard
	 */
	@GET
	@Path("getMetrics/{serverId}")
	@Produces( MediaType.APPLICATION_JSON )
	public DBCustomQueryDashboardEntry[] getMetrics(
			@PathParam("serverId") long dbServerId,
			@QueryParam("isCluster") boolean isCluster) throws ServerException;

	/**
	 * return metric data for specified server for custom query metrics
	 * @param isCluster filter for cluster or standalone
	 */
	@POST
	@Path("metrics")
	@Consumes( MediaType.APPLICATION_JSON )
	@Produces( MediaType.APPLICATION_JSON )
	public MetricData[] getMetricData(@QueryParam("serverId") long dbServerId,
                                      @QueryParam("timeRangeString") String timeRangeString,
                                      @QueryParam("isCluster") boolean isCluster,
                                      List<String> metricPaths,
                                      @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * return metric data for baseline custom query metrics
	 * @param isCluster filter for cluster or standalone
	 */
	@POST
	@Path("baselinemetrics")
	@Consumes( MediaType.APPLICATION_JSON )
	@Produces( MediaType.APPLICATION_JSON )
	public MetricData[] getBaselineMetricData(@QueryParam("serverId") long dbServerId,
                                              @QueryParam("baselineId") long baselineId,
                                              @QueryParam("timeRangeString") String timeRangeString,
                                              @QueryParam("isCluster") boolean isCluster,
                                              List<String> metricPaths,
                                              @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric,
                                              @QueryParam("granularityMinutes") long granularityMinutes) throws ServerException;

}
