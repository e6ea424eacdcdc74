/*
 * Declares the JAX-RS contract under databases/backendMapping that links application backends to
 * monitored database servers. Callers list candidate servers and backends, create a mapping from a
 * JSON body, read or remove a backend's mapping by its id, and ask which backends can be drilled
 * into. Only the drill-down status call throws UiServiceException, and every other method throws
 * ServerException.
 */
package com.appdynamics.ui.api.dbmon.services;

import com.appdynamics.ui.api.dbmon.dto.BackendMappingListItem;
import com.appdynamics.ui.api.dbmon.dto.DBBackendDrillDownStatus;
import com.appdynamics.ui.api.dbmon.dto.DBDrillDownableRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerBackendMappingRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerMappingListEntry;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("databases/backendMapping")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface DBBackendMappingUiService {

    @GET
    @Path("getAllDBServersForMapping")
    @Produces(MediaType.APPLICATION_JSON)
    DBServerMappingListEntry[] getAllDBServersForMapping() throws ServerException;

    @GET
    @Path("getAllBackendsForMapping")
    @Produces(MediaType.APPLICATION_JSON)
    BackendMappingListItem[] getAllBackendsForMapping() throws ServerException;

    /**
     * A void resource method answers with no content, so a successful mapping returns no created
     * entity to the caller.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("addBackendMapping")
    void addBackendMapping(DBServerBackendMappingRequestData requestData) throws ServerException;

    /**
     * backendId is a primitive long query parameter, so an omitted value binds 0 rather than being
     * rejected. The same holds for getMappedDBServer below.
     */
    @POST
    @Path("unmapBackend")
    void unmapBackend(@QueryParam("backendId") long backendId) throws ServerException;

    @GET
    @Path("getMappedDBServer")
    @Produces(MediaType.APPLICATION_JSON)
    DBServer getMappedDBServerForBackend(@QueryParam("backendId") long backendId) throws ServerException;

    /**
     * Uses POST so the request data object can travel as a JSON body. Failures surface as
     * UiServiceException, unlike the other calls here.
     */
    @POST
    @Path("getBackendsDrillDownableStatus")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    DBBackendDrillDownStatus getBackendsDrillDownableStatus(DBDrillDownableRequestData dbDrillDownableRequestData)
            throws UiServiceException;

}
