/*
 * Declares JAX-RS GET and POST endpoints under databases/reports that return report data for
 * monitored database servers as JSON. Most calls identify the target by a server id, an isCluster
 * flag and a time range string. The engine-specific IO reports take numeric startTime and endTime
 * values instead, and the two view-data calls fetch a stored record by a single id. Query
 * parameters that are missing fall back to JAX-RS defaults: 0 for numbers, false for booleans and
 * null for strings. The one exception is the value given by @DefaultValue. Failures surface as
 * ServerException, except in the Postgres IO report, which declares plain Exception.
 */
package com.appdynamics.ui.api.dbmon.services.reports;

import com.appdynamics.ui.api.dbmon.dto.QueryStatViewData;
import com.appdynamics.ui.api.dbmon.dto.QueryWaitList;
import com.appdynamics.ui.api.dbmon.dto.TimeComparisonReportViewData;
import com.appdynamics.ui.api.dbmon.dto.report.DBActivityReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBMSSqlIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBOracleIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBPostgresIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTimeComparisonReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTopSqlReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBWaitReportData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * DB Mon Reports UI Service
 */
@Path("databases/reports")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface DBMonReportsUiService {


	@GET
	@Path("waitReportData")
	@Produces(MediaType.APPLICATION_JSON)
	DBWaitReportData getWaitReportData(@QueryParam("dbId") long dbId,
                                       @QueryParam("isCluster") boolean isCluster,
                                       @QueryParam("timeRange") String timeRange,
                                       @QueryParam("topNum") int topNum,
                                       @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;

	/**
	 * Takes no maxDataPointsPerMetric parameter, so the request has no say over how many data
	 * points the activity report returns.
	 */
	@GET
	@Path("activityReportData")
	@Produces(MediaType.APPLICATION_JSON)
	DBActivityReportData getActivityReportData(@QueryParam("dbServerId") long dbServerId,
                                               @QueryParam("isCluster") boolean isCluster,
                                               @QueryParam("timeRange") String timeRange,
                                               @QueryParam("topNum") int topNum) throws ServerException;

	/**
	 * Uses POST only so the host name array can be sent as a JSON body; all other inputs remain
	 * query parameters. An omitted statId arrives as 0.
	 */
	@POST
	@Path("topSqlReportData")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	DBTopSqlReportData getTopSqlReportData(@QueryParam("dbServerId") long dbServerId,
                                           @QueryParam("isCluster") boolean isCluster,
                                           @QueryParam("timeRange") String timeRange,
                                           @QueryParam("topNum") int topNum,
                                           @QueryParam("statId") long statId,
                                           String[] machineHostnames) throws ServerException;


    /**
     * Pairs dbId1 with timeRange1 and dbId2 with timeRange2 to compare two databases or two
     * periods. An omitted sqlId arrives as null and includeOther as false. Unlike in the wait
     * report, maxDataPointsPerMetric has no default here, so leaving it out yields 0.
     */
    @GET
    @Path("timeComparisonReportData")
    @Produces(MediaType.APPLICATION_JSON)
	DBTimeComparisonReportData getTimeComparisonReportData(@QueryParam("dbId1") long dbId1,
                                                           @QueryParam("dbId2") long dbId2,
                                                           @QueryParam("isCluster") boolean isCluster,
                                                           @QueryParam("timeRange1") String timeRange1,
                                                           @QueryParam("timeRange2") String timeRange2,
                                                           @QueryParam("topNum") int topNum,
                                                           @QueryParam("statId") long statId,
                                                           @QueryParam("sqlId") String sqlId,
                                                           @QueryParam("includeOther") boolean includeOther,
		@QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Selects a single record by the query parameter id, for example queryStatViewData?id=7. An
	 * omitted id arrives as 0.
	 */
	@GET
	@Path("queryStatViewData")
	@Produces(MediaType.APPLICATION_JSON)
	QueryStatViewData getQueryStatViewData(@QueryParam("id") long id)throws ServerException;
	
	/**
	 * Looks up a record by id in the same way as getQueryStatViewData, with isCluster added.
	 * isCluster is false when omitted.
	 */
	@GET
	@Path("comparisonReportViewData")
	@Produces(MediaType.APPLICATION_JSON)
	TimeComparisonReportViewData getComparisonReportViewData(@QueryParam("id") long id, 
      											@QueryParam("isCluster") boolean isCluster)throws ServerException;

	/**
	 * Bounds the report by two numeric timestamps instead of a time range string, and has no
	 * isCluster flag. If startTime or endTime is left out, it arrives as 0.
	 */
	@GET
	@Path("getOracleIOReportData")
	@Produces(MediaType.APPLICATION_JSON)
	DBOracleIOReportMetricData getOracleIOReportData(@QueryParam("dbServerId") long dbServerId,
                                                     @QueryParam("startTime") long startTime,
                                                     @QueryParam("endTime") long endTime,
                                                     @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric)throws ServerException;

	/**
	 * Has the same parameters as the Oracle IO report. It is a separate endpoint because it
	 * returns its own result type, DBMSSqlIOReportMetricData.
	 */
	@GET
	@Path("getMSSqlIOReportData")
	@Produces(MediaType.APPLICATION_JSON)
	DBMSSqlIOReportMetricData getMSSqlIOReportData(@QueryParam("dbServerId") long dbServerId,
                                                   @QueryParam("startTime") long startTime,
                                                   @QueryParam("endTime") long endTime,
                                                   @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric)throws ServerException;

	/**
	 * Declares throws Exception rather than ServerException. Code calling this method through the
	 * interface must therefore handle any checked exception, not only ServerException.
	 */
	@GET
	@Path("getPostgresIOReportData")
	@Produces(MediaType.APPLICATION_JSON)
	DBPostgresIOReportMetricData getPostgresIOReportData(@QueryParam("dbServerId") long dbServerId,
														 @QueryParam("startTime") long startTime,
														 @QueryParam("endTime") long endTime,
														 @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric)throws Exception;

	/**
	 * @param body List of metric names as json string to request
	 * @return metric data
	 */
	@POST
	@Path("longtermReportData")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	DBDashboardGraphData getLongTermReportData(@QueryParam("dbServerId") long dbServerId,
                                               @QueryParam("timeRange") String timeRange,
                                               @QueryParam("isCluster") boolean isCluster,
                                               @QueryParam("dayFilter") String dayFilter,
	                                           @QueryParam("hourFilter") String hourFilter,
	                                           String body,
                                               @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

	/**
	 * @param dbServerId the DB server Id to get wait state data
	 * @param isCluster whether given db id is cluster or not
	 * @param timerange timerange to fetch data
	 * @param groupQueries whether queries should be grouped or not
	 * @param size used to limit number of queries rendered in table
	 * @return wait state list
	 */
	@GET
	@Path("getQueryWaitStateData")
	@Produces(MediaType.APPLICATION_JSON)
	QueryWaitList getQueryWaitStateData(@QueryParam("dbId") long dbServerId,
										@QueryParam("isCluster") boolean isCluster,
										@QueryParam("timerange") String timerange,
										@QueryParam("groupQueries") boolean groupQueries,
										@QueryParam("size") int size) throws ServerException;
}
