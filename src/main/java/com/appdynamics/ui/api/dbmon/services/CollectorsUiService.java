/*
 * Declares the JAX-RS contract under the collectors path for listing, checking, creating,
 * updating, enabling, deleting and bulk-editing database collector configurations. Each method
 * maps one HTTP verb and subpath to a call that returns JSON DTOs or throws ServerException, and
 * implementations supply the behaviour. Ids reach the server in different ways: as a path segment,
 * a query parameter, or a JSON array body. Callers must match each endpoint's binding. In the
 * status update call the enabled flag is a primitive query parameter, so leaving it out binds
 * false.
 */
package com.appdynamics.ui.api.dbmon.services;

import com.appdynamics.ui.api.dbmon.dto.DBConfigEditRequest;
import com.appdynamics.ui.api.dbmon.dto.DBConfigEditResponse;
import com.appdynamics.ui.api.dbmon.dto.DBConfigListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBConfigPermissionData;
import com.appdynamics.ui.api.dbmon.dto.DBOperationResponse;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Service for the database related collector entities
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("collectors")
public interface CollectorsUiService {

    /**
     * Bound to the bare collectors path, because the relative slash path resolves to the
     * interface's own root.
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    DBConfigListEntry[] getAllCollectors() throws ServerException;

    /**
     * Uses POST so the unannotated id array is read from the JSON request body rather than from
     * the query string.
     */
    @POST
    @Path("status")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    DBStatusInfo[] getCollectorsStatus(long[] dbCollectorIdsList) throws ServerException;

    /**
     * Marked deprecated, it returns the same DBConfigListEntry array type as the root GET.
     */
    @GET
    @Path("configurations")
    @Produces(MediaType.APPLICATION_JSON)
    @Deprecated
    DBConfigListEntry[] getAllDbConfigurations() throws ServerException;

    /*
       Get the database monitoring configuration with the given id.
    */
    @GET
    @Path("configurations/{configurationId}")
    @Produces(MediaType.APPLICATION_JSON)
    DBMonitorConfig getDbConfiguration(@PathParam("configurationId") long configurationId) throws ServerException;

    /*
        Create database monitoring configuration.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("createConfiguration")
    DBMonitorConfig createDbConfiguration(DBMonitorConfig dbMonitorConfig) throws ServerException;

    /*
        Update database monitoring configuration. The config id must be filled in.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("updateConfiguration")
    DBMonitorConfig updateDbConfiguration(DBMonitorConfig dbMonitorConfig) throws ServerException;

    /**
     * Declares neither Consumes nor Produces, so the id body is accepted in any media type that a
     * registered reader can turn into a long array.
     */
    @POST
    @Path("configuration/batchDelete")
    DBOperationResponse batchDeleteDbConfigurationByIds(long[] configurationIds) throws ServerException;

    /*
        Update the enabled/disabled status of the db collectors configs.
     */
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("updateConfigurationStatusByIds")
    DBOperationResponse updateConfigurationStatusByIds(@QueryParam("enabled") boolean enabled, long... configurationIds) throws ServerException;

    /**
     * Returns a single JSON boolean rather than a wrapped DTO. createDbConfiguration does not take
     * this value as input, so the check is a separate call.
     */
    @GET
    @Path("allowNewConfigCreation")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isNewConfigCreationAllowed() throws ServerException;

    @GET
    @Path("getDBConfigPermission")
    @Produces(MediaType.APPLICATION_JSON)
    DBConfigPermissionData getDBConfigPermission() throws ServerException;

    /**
     * collectorId is a primitive long query parameter, so a request that omits it binds 0 instead
     * of failing during parameter binding.
     */
    @GET
    @Path("getStatusForCollector")
    @Produces(MediaType.APPLICATION_JSON)
    DBConfigListEntry getStatusForCollector(@QueryParam("collectorId") long collectorId) throws ServerException;

    /**
     * Agent names come back as a plain string array, and the call takes no filter parameter.
     */
    @GET
    @Path("availableAgentNames")
    @Produces(MediaType.APPLICATION_JSON)
    String[] getAvailableAgentNames() throws ServerException;

    /*
     *  Update the properties of one or several db collectors
     */
    @POST
    @Path("editCollectors")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    DBConfigEditResponse editCollectors(DBConfigEditRequest configEditRequest) throws ServerException;
}
