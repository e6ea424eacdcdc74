/*
 * Declares the JAX-RS contract under the databases path that feeds the database monitoring UI. It
 * serves server lists, performance and health metrics, query, client and execution plan lists,
 * observed schemas and command types, cluster topology, blocking trees and snapshots. Several
 * reads pair an id with an isCluster flag. Metric endpoints take a timeRange string and default
 * maxDataPointsPerMetric to 120 when it is omitted, and three of them carry UICacheable. Requests
 * that need structured filters use POST with a JSON body.
 */
package com.appdynamics.ui.api.dbmon.services;

import com.appdynamics.ui.api.dbmon.dto.BlockingTreeItem;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListEntry;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListRequestParams;
import com.appdynamics.ui.api.dbmon.dto.ClientListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBClusterTreeItem;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBSnapshotListViewData;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryNameRequestParams;
import com.appdynamics.ui.api.dbmon.dto.query.QueryListViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UICacheable;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("databases")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface DbMonitoringUiService {
    /*
    Set the query custom name
     */
    @POST
    @Path("setDisplayName")
    void setQueryDisplayName(QueryNameRequestParams queryNameRequestParams) throws ServerException;

    /**
     * Returns a bare long and declares no checked exception, as do the two boolean flag endpoints
     * that follow.
     */
    @GET
    @Path("dbmonAppId")
    @Produces(MediaType.APPLICATION_JSON)
    long getDBMonApplicationId();

    @GET
    @Path("hasDBAgentLicense")
    @Produces(MediaType.APPLICATION_JSON)
    boolean hasDBAgentLicense();

    @GET
    @Path("snapshotCorrelationEnabled")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isSnapshotCorrelationEnabled();

    /**
     * Served at the getDatabaseType path even though it returns DatabaseBasicInfo, so clients must
     * call that path. It declares no Produces.
     */
    @GET
    @Path("getDatabaseType")
    DatabaseBasicInfo getDatabaseInfo(@QueryParam("id") long id, @QueryParam("isCluster") boolean isCluster) throws ServerException;

    @GET
    @Path("getAllDatabases")
    @Produces(MediaType.APPLICATION_JSON)
    DBServer[] getAllDatabases() throws ServerException;

    /**
     * Uses POST so the server types to skip arrive as a JSON array body instead of as repeated
     * query parameters.
     */
    @POST
    @Path("getAllConsolidatedDatabases")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    DBServer[] getAllConsolidatedDatabases(DBServerType[] skipDatabaseTypeList) throws ServerException;

    @GET
    @Path("getDBServersByConfig")
    @Produces(MediaType.APPLICATION_JSON)
    DBServer[] getDBServersByConfig(@QueryParam("configId") long configId) throws ServerException;

    @GET
    @Path("getDBServerById")
    @Produces(MediaType.APPLICATION_JSON)
    DBServer getDBServerById(@QueryParam("dbServerId") long dbServerId) throws ServerException;

    /**
     * maxDataPointsPerMetric falls back to 120 through DefaultValue when the query string omits
     * it; for example, a request with only timeRange=x yields 120. timeRange has no default, so
     * leaving it out binds null.
     */
    @GET
    @Path("getDatabasesPerformanceStats")
    @Produces(MediaType.APPLICATION_JSON)
    @UICacheable
    DBServerListEntry[] getDatabasesPerformanceStats(@QueryParam("timeRange") String timeRange,
                                                     @DefaultValue("120") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;


    @GET
    @Path("databaseList")
    @Produces(MediaType.APPLICATION_JSON)
    DBServerListEntry[] getDatabaseList() throws ServerException;

    /**
     * includeRegularMetricData is a primitive boolean query parameter, so leaving it out binds
     * false, while the point cap still defaults to 120.
     */
    @GET
    @Path("allDatabasesMetricData")
    @Produces(MediaType.APPLICATION_JSON)
    @UICacheable
    DBServerListEntry[] getAllDatabasesMetricData(@QueryParam("timeRange") String timeRange,
                                                  @QueryParam("includeRegularMetricData") boolean includeRegularMetricData,
                                                  @DefaultValue("120") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    @GET
    @Path("allDatabasesHealth")
    @Produces(MediaType.APPLICATION_JSON)
    @UICacheable
    DBServerListEntry[] getAllDatabasesHealth(@QueryParam("timeRange") String timeRange,
                                              @DefaultValue("120") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    @GET
    @Path("queryListViewData")
    @Produces(MediaType.APPLICATION_JSON)
    QueryListViewData getQueryListViewData(@QueryParam("id") long id, @QueryParam("isCluster") boolean isCluster) throws ServerException;

    /**
     * Reads its filters from the request body. The same DBQueryListRequestData shape also drives
     * clientListData below.
     */
    @POST
    @Path("queryListData")
    @Produces(MediaType.APPLICATION_JSON)
    DBQueryListEntry[] getQueryListData(DBQueryListRequestData requestData) throws ServerException;

    @POST
    @Path("clientListData")
    @Produces(MediaType.APPLICATION_JSON)
    ClientListEntry[] getClientListData(DBQueryListRequestData requestData) throws ServerException;

    @POST
    @Path("getCachedExecutionPlanList")
    @Produces(MediaType.APPLICATION_JSON)
    CachedExecutionPlanListEntry[] getCachedExecutionPlanList(CachedExecutionPlanListRequestParams requestParams) throws ServerException;

    /**
     * Throws UiServiceException rather than ServerException. The query parameter is named
     * dbServerId while the Java argument is serverId, so clients must send dbServerId.
     */
    @GET
    @Path("getAllObservedSchemasForDBServer")
    @Produces(MediaType.APPLICATION_JSON)
    String[] getAllObservedSchemasForDBServer(@QueryParam("dbServerId") long serverId) throws UiServiceException;

    @GET
    @Path("getAllObservedCommandTypesForDBServer")
    @Produces(MediaType.APPLICATION_JSON)
    String[] getAllObservedCommandTypesForDBServer(@QueryParam("dbServerId") long serverId) throws UiServiceException;

    /**
     * Combines a database id, a time range and a point cap. The 120 default applies here just as
     * for the list-wide metric endpoints.
     */
    @GET
    @Path("getClusterTopologyData")
    @Produces(MediaType.APPLICATION_JSON)
    DBClusterTreeItem[] getClusterTopologyData(@QueryParam("dbId") long dbId,
                                               @QueryParam("timeRange") String timeRange,
                                               @DefaultValue("120") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;


    /**
     * The query parameter is spelled timerange in lower case, and query names are case-sensitive.
     * A client sending timeRange, as other endpoints expect, leaves this argument null.
     */
    @GET
    @Path("getBlockingTreeData")
    @Produces(MediaType.APPLICATION_JSON)
    BlockingTreeItem[] getBlockingTreeData(@QueryParam("dbId") long dbId, @QueryParam("isCluster") boolean isCluster,
                                           @QueryParam("timerange") String timerange) throws ServerException;

    /**
     * startTime and endTime bind to fromTime and toTime as primitives, so a missing bound becomes
     * 0. blockerQueryId is a boxed Long, so it is null when omitted rather than 0.
     */
    @GET
    @Path("getBlockingTreeChildrenData")
    @Produces(MediaType.APPLICATION_JSON)
    BlockingTreeItem[] getBlockingTreeChildrenData(@QueryParam("dbId") long dbId, @QueryParam("isCluster") boolean isCluster,
                                                   @QueryParam("startTime") long fromTime, @QueryParam("endTime") long toTime,
                                                   @QueryParam("blockingSessionId") String blockingSessionId,
                                                   @QueryParam("blockerQueryId") Long blockerQueryId) throws ServerException;

    /**
     * Mixes binding sources: the filter comes from the POST body, while id and isCluster come from
     * the query string.
     */
    @POST
    @Path("getSnapshotListViewData")
    @Produces(MediaType.APPLICATION_JSON)
    DBSnapshotListViewData getSnapshotListViewData(RequestSegmentDataFilter queryFilter, @QueryParam("id") long id, @QueryParam("isCluster") boolean isCluster) throws ServerException;

}
