/*
 * JAX-RS endpoints under the SqldcUiService path for SQL data gatherer configurations. They read
 * one by ID, create, update, delete, apply it to or remove it from business transactions, list an
 * application's databases, and fetch stats strings for an entity. Create and update both return a
 * UiSqldcConfiguration, so the client receives a configuration back from either call. Apply and
 * remove take the same ApplyDataGatherConfigToBTsRequest body. Every method declares throws
 * Exception, so failures reach the JAX-RS runtime's exception handling.
 */
package com.appdynamics.ui.api.apm.config.dataCollector.sqlDataCollector;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("SqldcUiService")
public interface SqldcUiService {

    @GET
    @Path("getDataGathererConfigById/{configId}")
    @Produces("application/json")
    UiSqldcConfiguration getSqlDataGathererConfigById(@PathParam("configId") long configId) throws Exception;

    @POST
    @Path("createSqlDataGathererConfig")
    @Consumes("application/json")
    @Produces("application/json")
    UiSqldcConfiguration createSqlDataGathererConfig(SqlDataGathererConfigCreateRequest createRequest) throws Exception;

    @POST
    @Path("updateSqlDataGathererConfig")
    @Consumes("application/json")
    @Produces("application/json")
    UiSqldcConfiguration updateSqlDataGathererConfig(UiSqldcConfiguration request) throws Exception;

    @POST
    @Path("applyDataGathererConfigToBusinessTransactions")
    @Consumes("application/json")
    void applyDataGathererConfigToBusinessTransactions(ApplyDataGatherConfigToBTsRequest request) throws Exception;

    @POST
    @Path("removeDataGathererConfigFromBusinessTransactions")
    @Consumes("application/json")
    void removeDataGathererConfigFromBusinessTransactions(ApplyDataGatherConfigToBTsRequest request) throws Exception;

    /**
     * Deletion goes over POST with the ID in the path, no request body and no response body.
     */
    @POST
    @Path("deleteSqlDataGathererConfig/{configId}")
    void deleteSqlDataGathererConfig(@PathParam("configId") long configId) throws Exception;

    /**
     * The path segment is named appId while the Java parameter is applicationId, so clients must
     * use the path name.
     */
    @GET
    @Path("databasesInfo/{appId}")
    @Produces("application/json")
    List<UiDatabaseInfo> getDatabasesInfo(@PathParam("appId") long applicationId) throws Exception;

    /**
     * Missing query parameters take their declared defaults: targetEntityId -1, targetIsComponent
     * false and exitPointType the empty string.
     */
    @GET
    @Path("getStats/{applicationId}/{entityType}/{entityId}")
    @Produces("application/json")
    String[] getTopCallsSummaryListViewData(@PathParam("applicationId") long applicationId,
                                             @PathParam("entityType") String entityType,
                                             @PathParam("entityId") long entityId,
                                             @QueryParam("targetEntityId") @DefaultValue("-1") long targetEntityId,
                                             @QueryParam("targetIsComponent") @DefaultValue("false") boolean targetIsComponent,
                                             @QueryParam("exitPointType") @DefaultValue("") String exitPointType) throws Exception;

}
