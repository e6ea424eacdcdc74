/*
 * Exposes GET endpoints under "dashboard" that return KPI graphs, hardware graphs and wait-state
 * data, either for a single database server keyed by dbServerId or for a cluster keyed by
 * dbConfigId. Each server endpoint has a cluster twin with the same remaining parameters and a
 * "cluster"-prefixed path, so the pairs are kept parallel.
 */
package com.appdynamics.ui.api.dbmon.services.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardWaitStateData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@Path("dashboard")
public interface DBServerDashboardUiService {
	
	/**
	 * No query parameter here has a default, so a client that omits maxDataPointsPerMetric or
	 * baselineId sends 0 and one that omits includeBaseline sends false; the query name timeRange
	 * binds to timeRangeName.
	 */
	@GET @Path("kpiData")
	@Produces("application/json")
	public DBDashboardGraphData getKpiData(@QueryParam("dbServerId") long dbServerId, 
			                               @QueryParam("includeBaseline") boolean includeBaseline,
			                               @QueryParam("baselineId") long baselineId,
			                               @QueryParam("timeRange") String timeRangeName,
			                               @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Declared without public, which changes nothing since interface methods are implicitly
	 * public; it takes the same parameters as getKpiData.
	 */
	@GET @Path("hardwareData")
	@Produces("application/json")
	DBDashboardGraphData getHardwareData(@QueryParam("dbServerId") long dbServerId, 
			                             @QueryParam("includeBaseline") boolean includeBaseline,
			                             @QueryParam("baselineId") long baselineId,
			                             @QueryParam("timeRange") String timeRangeName,
			                             @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
	
	/**
	 * Cluster counterpart of getKpiData: the first parameter is the configuration id dbConfigId
	 * rather than a server id.
	 */
	@GET @Path("clusterKpiData")
	@Produces("application/json")
	public DBDashboardGraphData getClusterKpiData(@QueryParam("dbConfigId") long dbConfigId, 
			                               @QueryParam("includeBaseline") boolean includeBaseline,
			                               @QueryParam("baselineId") long baselineId,
			                               @QueryParam("timeRange") String timeRangeName,
			                               @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Cluster counterpart of getHardwareData, keyed by dbConfigId.
	 */
	@GET @Path("clusterHardwareData")
	@Produces("application/json")
	public DBDashboardGraphData getClusterHardwareData(@QueryParam("dbConfigId") long dbConfigId, 
			                             @QueryParam("includeBaseline") boolean includeBaseline,
			                             @QueryParam("baselineId") long baselineId,
			                             @QueryParam("timeRange") String timeRangeName,
			                             @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
		
	/**
	 * Wait-state data takes only the server and time range, with no baseline or data-point limit.
	 */
	@GET @Path("waitStateData")
	@Produces("application/json")
	DBDashboardWaitStateData getWaitStateData(@QueryParam("dbServerId") long dbServerId, 
			                             @QueryParam("timeRange") String timeRangeName) throws ServerException;
	
	/**
	 * Cluster counterpart of getWaitStateData, keyed by dbConfigId.
	 */
	@GET @Path("clusterWaitStateData")
	@Produces("application/json")
	DBDashboardWaitStateData getClusterWaitStateData(@QueryParam("dbConfigId") long dbConfigId, 
			                             @QueryParam("timeRange") String timeRangeName) throws ServerException;

}
