/*
 * Declares a JAX-RS resource whose eleven methods each return one report object as JSON. Nine are
 * GETs driven only by query parameters, and two are POSTs that also read a JSON request body. The
 * methods share no state and need no call order. Each declares ServerException except the Postgres
 * IO report, which declares Exception.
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
 * Each method path below is appended to databases/reports, so the wait report is served at
 * databases/reports/waitReportData relative to the JAX-RS application root.
 */
@Path("databases/reports")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface DBMonReportsUiService {
	/**
	 * An absent primitive query parameter falls back to the JAX-RS default, so a request without
	 * topNum gets 0 and one without isCluster gets false. The id key here is dbId, not the
	 * dbServerId key used by the activity and top-SQL reports.
	 */
	@GET
	@Path("waitReportData") 
    @Produces({MediaType.APPLICATION_JSON })
	DBWaitReportData getWaitReportData(@QueryParam("dbId") long dbId,
			@QueryParam("isCluster") boolean isCluster,
			@QueryParam("timeRange") String timeRange,
            @QueryParam("topNum") int topNum) throws ServerException;
	
	@GET
	@Path("activityReportData")
    @Produces({MediaType.APPLICATION_JSON })
    DBActivityReportData getActivityReportData(@QueryParam("dbServerId") long dbServerId,
                                               @QueryParam("isCluster") boolean isCluster,
                                               @QueryParam("timeRange") String timeRange,
                                               @QueryParam("topNum") int topNum) throws ServerException;
	
	/**
	 * waitStates has no annotation, so it is bound from the JSON request entity as a string array.
	 * The other five arguments still come from the query string.
	 */
	@POST
	@Path("topSqlReportData")
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes(MediaType.APPLICATION_JSON)
    DBTopSqlReportData getTopSqlReportData(@QueryParam("dbServerId") long dbServerId, @QueryParam("isCluster") boolean isCluster, 
    						@QueryParam("timeRange") String timeRange, @QueryParam("topNum") int topNum,
    						@QueryParam("statId") long statId, String[] waitStates) throws ServerException;
	
	/**
	 * Two database ids and two time ranges arrive in one request. maxDataPointsPerMetric is 120
	 * only when the query omits it, and any value that is sent, including 0, is passed through as
	 * given.
	 */
	@GET
	@Path("timeComparisonReportData")
    @Produces({ MediaType.APPLICATION_JSON })
    DBTimeComparisonReportData getTimeComparisonReportData(@QueryParam("dbId1") long dbId1,
			@QueryParam("dbId2") long dbId2, @QueryParam("isCluster") boolean isCluster,
			@QueryParam("timeRange1") String timeRange1, @QueryParam("timeRange2") String timeRange2,
			@QueryParam("topNum") int topNum, @QueryParam("statId") long statId,
			@QueryParam("sqlId") String sqlId, @QueryParam("includeOther") boolean includeOther,
                                                           @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Looked up by a single id query parameter, with no time range.
	 */
	@GET
    @Path("queryStatViewData")
    @Produces({ MediaType.APPLICATION_JSON })
    QueryStatViewData getQueryStatViewData(@QueryParam("id") long id) throws ServerException;
	
	/**
	 * Uses the same id key as the query stat view, plus isCluster.
	 */
	@GET
    @Path("comparisonReportViewData")
    @Produces({ MediaType.APPLICATION_JSON })
    TimeComparisonReportViewData getComparisonReportViewData(@QueryParam("id") long id,
    		@QueryParam("isCluster") boolean isCluster) throws ServerException;
	
	/**
	 * The three IO reports share this shape: numeric startTime and endTime instead of a timeRange
	 * string, and a default of 120 for maxDataPointsPerMetric.
	 */
	@GET
    @Path("getOracleIOReportData")
    @Produces({ MediaType.APPLICATION_JSON })
	DBOracleIOReportMetricData getOracleIOReportData(@QueryParam("dbServerId") long dbServerId,
			@QueryParam("startTime") long startTime,
			@QueryParam("endTime") long endTime,
            @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;
	
	/**
	 * Takes the same parameters as the Oracle IO report, and only the path and result type differ.
	 */
	@GET
    @Path("getMSSqlIOReportData")
    @Produces({ MediaType.APPLICATION_JSON })
	DBMSSqlIOReportMetricData getMSSqlIOReportData(@QueryParam("dbServerId") long dbServerId,
			@QueryParam("startTime") long startTime,
			@QueryParam("endTime") long endTime,
            @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;

	/**
	 * Declares Exception rather than ServerException, so callers must handle any checked
	 * exception.
	 */
	@GET
    @Path("getPostgresIOReportData")
    @Produces({ MediaType.APPLICATION_JSON })
	DBPostgresIOReportMetricData getPostgresIOReportData(@QueryParam("dbServerId") long dbServerId,
			@QueryParam("startTime") long startTime,
			@QueryParam("endTime") long endTime,
            @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws Exception;
	
	/**
	 * metricPaths is the unannotated parameter, so the whole request body is read into it as one
	 * string. dayFilter and hourFilter arrive as raw query strings.
	 */
	@POST
    @Path("longtermReportData")
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes(MediaType.APPLICATION_JSON)
    DBDashboardGraphData getLongTermReportData(@QueryParam("dbServerId") long dbServerId,
											@QueryParam("timeRange") String timeRange,
                                               @QueryParam("isCluster") boolean isCluster,
                                               @QueryParam("dayFilter") String dayFilter,
                                               @QueryParam("hourFilter") String hourFilter,
                                               String metricPaths,
            @QueryParam("maxDataPointsPerMetric") @DefaultValue("120") int maxDataPointsPerMetric) throws ServerException;

	/**
	 * The time range is read from the query key timerange, spelled in lowercase unlike the
	 * timeRange key elsewhere, so clients must send that exact spelling. size is 0 when omitted.
	 */
	@GET
	@Path("getQueryWaitStateData")
	@Produces({ MediaType.APPLICATION_JSON })
	QueryWaitList getQueryWaitStateData(@QueryParam("dbId") long dbId,
			@QueryParam("isCluster") boolean isCluster, 
			@QueryParam("timerange") String timeRange, 
			@QueryParam("groupQueries") boolean groupQueries,
			@QueryParam("size") int size) throws ServerException;
}
