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

@Path("databases")
@UiCodeGen
@TSCodeGen(exclude=true)
public interface DbMonitoringUiService {
    /**
     * Set display name for a query type
     */
    @POST
    @Path("setDisplayName")
    void setQueryDisplayName(QueryNameRequestParams reqParams) throws ServerException;

    /**
     * Returns the id as a bare JSON number, with no wrapping object.
     */
    @GET
    @Path("dbmonAppId")
    @Produces("application/json")
    long getDBMonApplicationId();

    @GET
    @Path("hasDBAgentLicense")
    @Produces("application/json")
    boolean hasDBAgentLicense();

    @GET
    @Path("snapshotCorrelationEnabled")
    @Produces("application/json")
    boolean isSnapshotCorrelationEnabled();

    /**
     * The path is "getDatabaseType", but the method returns the full DatabaseBasicInfo. Clients
     * must call it by the path, not by the method name. If isCluster is left out, it binds false,
     * so id is read as a server id.
     */
    @GET
    @Path("getDatabaseType")
    DatabaseBasicInfo getDatabaseInfo(@QueryParam("id") long id, @QueryParam("isCluster") boolean isCluster)
            throws ServerException;

    /**
     * Return all DBServers
     */
    @GET
    @Path("getAllDatabases")
    @Produces("application/json")
    DBServer[] getAllDatabases() throws ServerException;

    /**
     * Return all consolidated DBServers of the included database types
     */
    @POST
    @Path("getAllConsolidatedDatabases")
    @Produces("application/json")
    @Consumes("application/json")
    DBServer[] getAllConsolidatedDatabases(DBServerType[] includedDatabaseTypes) throws ServerException;

    /**
     * Return DBServers of the given collector id
     */
    @GET
    @Path("getDBServersByConfig")
    @Produces("application/json")
    DBServer[] getDBServersByConfig(@QueryParam("configId") long argCollectorId) throws ServerException;

    /**
     * Return DBServer details for the given id
     */
    @GET
    @Path("getDBServerById")
    @Produces("application/json")
    DBServer getDBServerById(@QueryParam("dbServerId") long argId) throws ServerException;

    /**
     * Get Performance metrics of all monitored databases
     *
     * @return performance metrics of all DB Server agents
     */
    @GET
    @Path("getDatabasesPerformanceStats")
    @Produces("application/json")
    @UICacheable
    DBServerListEntry[] getDatabasesPerformanceStats(@QueryParam("timeRange") String timeRange) throws ServerException;

	/**
	 * Get database list.
	 *
	 * @return Basic information of all DB Servers
	 */
    @GET
    @Path("databaseList")
    @Produces("application/json")
    DBServerListEntry[] getDatabaseList() throws ServerException;

    /**
     * Get metric data of all DB Servers
     *
     * @param timeRange start/end time
     * @param includeRegularMetricData whether regular metric data is included besides the database wait state metric
     * @return metric data
     */
    @GET
    @Path("allDatabasesMetricData")
    @Produces("application/json")
    @UICacheable
    DBServerListEntry[] getAllDatabasesMetricData(@QueryParam("timeRange") String timeRange,
                                                  @QueryParam("includeRegularMetricData") boolean includeRegularMetricData,
                                                  @DefaultValue("120") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * Get health of all DB Servers
     *
     * @param timeRange start/end time
     * @return metric data
     */
    @GET
    @Path("allDatabasesHealth")
    @Produces("application/json")
    @UICacheable
    DBServerListEntry[] getAllDatabasesHealth(@QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Get data for query list ui
     *
     * @param id     - database id
     * @param isCluster - cluster or not
     * @return data for query list ui
     */
    @GET
    @Path("queryListViewData")
    @Produces("application/json")
    QueryListViewData getQueryListViewData(@QueryParam("id") long id, @QueryParam("isCluster") boolean isCluster)
            throws ServerException;

    /**
     * Get query statistics for DB
     */
    @POST
    @Path("queryListData")
    @Produces("application/json")
    DBQueryListEntry[] getQueryListData(DBQueryListRequestData dbQueryListRequestData)
            throws ServerException;

    /**
     * Get client statistics for DB
     */
    @POST
    @Path("clientListData")
    @Produces("application/json")
    ClientListEntry[] getClientListData(DBQueryListRequestData dbQueryListRequestData)
            throws ServerException;

    /**
     * Get Cached Execution Plan list for DB
     */
    @POST
    @Path("getCachedExecutionPlanList")
    @Produces("application/json")
    CachedExecutionPlanListEntry[] getCachedExecutionPlanList(CachedExecutionPlanListRequestParams reqParams)
    		throws ServerException;
    
    /**
     * Get all the schema names observed for this database
     */
    @GET
    @Path("getAllObservedSchemasForDBServer")
    @Produces("application/json")
    String[] getAllObservedSchemasForDBServer(@QueryParam("dbServerId") long dbServerId)
            throws UiServiceException;

    /**
     * Get all the query types observed for this database
     */
    @GET
    @Path("getAllObservedCommandTypesForDBServer")
    @Produces("application/json")
    String[] getAllObservedCommandTypesForDBServer(@QueryParam("dbServerId") long dbServerId)
            throws UiServiceException;

    /**
     * Get cluster topology data
     */
    @GET
    @Path("getClusterTopologyData")
    @Produces("application/json")
    DBClusterTreeItem[] getClusterTopologyData(@QueryParam("dbId") long id, @QueryParam("timeRange") String timeRange, 
            @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
    
    /**
     * Get Blocking history tree list data.
     */
    @GET
    @Path("getBlockingTreeData")
    @Produces("application/json")
    BlockingTreeItem[] getBlockingTreeData(@QueryParam("dbId") long id, @QueryParam("isCluster") boolean isCluster, 
            @QueryParam("timerange") String timeRange) throws ServerException;
    
    /**
     * Get Blocking history tree list children data
     */
    @GET
    @Path("getBlockingTreeChildrenData")
    @Produces("application/json")
    BlockingTreeItem[] getBlockingTreeChildrenData(@QueryParam("dbId") long id, @QueryParam("isCluster") boolean isCluster, 
            @QueryParam("startTime") long startTime, @QueryParam("endTime") long endTime,
            @QueryParam("blockingSessionId")String blockingSessionId, @QueryParam ("blockerQueryId") Long blockerQueryId) throws ServerException;
    
    /**
     * Return the Snapshot List For database servers and database clusters
     */
    @POST
    @Path("getSnapshotListViewData")
    @Produces("application/json")
    DBSnapshotListViewData getSnapshotListViewData(RequestSegmentDataFilter filter, @QueryParam("id") long id,
            @QueryParam("isCluster") boolean isCluster) throws ServerException;

}
