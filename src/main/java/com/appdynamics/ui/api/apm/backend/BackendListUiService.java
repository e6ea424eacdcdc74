/*
 * Declares a JAX-RS resource under backend/list, whose class-level @Consumes and @Produces make
 * every method read and write JSON. Remote services and databases each get two POST lookups that
 * return one PaginatedResult of AllBackendListItem. One lookup is driven by a RequestFilter of
 * AllBackendsRequestParam and the other by an explicit list of ids, and both are parameterised by
 * AllBackendsFields.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendListItem;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("backend/list")
@Consumes({"application/json"})
@Produces({"application/json"})
@TSCodeGen(exclude = true)
@UiCodeGen
public interface BackendListUiService {

    // The whole request body is deserialized into this nested generic type, so the filter, its
    // parameters and the field type travel together in one JSON object.
    @POST
    @Path("remoteService")
    PaginatedResult<AllBackendListItem> getRemoteServicesList(PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> paginatedRequest)
            throws ServerException;

    // Has the same result shape as remoteService, but the body's PaginatedRequest wraps a List of
    // Long ids in place of a filter.
    @POST
    @Path("remoteService/ids")
    PaginatedResult<AllBackendListItem> getRemoteServicesForIds(PaginatedRequest<List<Long>, AllBackendsFields> paginatedRequest)
            throws ServerException;

    @POST
    @Path("database")
    PaginatedResult<AllBackendListItem> getDatabasesList(PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> paginatedRequest)
            throws ServerException;

    @POST
    @Path("database/ids")
    PaginatedResult<AllBackendListItem> getDatabasesForIds(PaginatedRequest<List<Long>, AllBackendsFields> paginatedRequest)
            throws ServerException;

    // This is the only GET here, so it takes no body despite the class-level @Consumes. Its
    // boolean result is written back as JSON.
    @GET
    @Path("dbTiersExist/{applicationId}")
    boolean dbTiersExist(@PathParam("applicationId") final long applicationId) throws ServerException;
}
