/*
 * Offers JAX-RS endpoints under "apiClientAdministrationUiService" to list, read, create, update
 * and delete API clients and to issue or revoke temporary tokens. Client ids are strings. Create
 * and update take an UpdateApiClientOperation JSON body rather than a bare ApiClient.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApiClient;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("apiClientAdministrationUiService")
public interface ApiClientAdministrationUiService {

    @Path("apiClients")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ApiClient[] getAllApiClients() throws ServerException;

    @Path("apiClients/{id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ApiClient getApiClient(@PathParam("id") String id) throws ServerException;

    @Path("apiClients/delete/{id}")
    @POST
    public void deleteApiClient(@PathParam("id") String id) throws ServerException;

    /**
     * Bulk delete reads the id array from the request body, while deleteApiClient takes a single
     * id from the path.
     */
    @Path("apiClient/delete")
    @POST
    public void deleteApiClients(String[] ids) throws ServerException;

    @Path("apiClients/update")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiClient updateApiClient(UpdateApiClientOperation operation) throws ServerException;

    @Path("apiClients/create")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ApiClient createApiClient(UpdateApiClientOperation operation) throws ServerException;

    /**
     * Returns a plain-text string and, unlike the other methods here, declares no ServerException.
     */
    @Path("apiClients/generateUuid")
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Consumes(MediaType.APPLICATION_JSON)
    public String generateUuid();

    /**
     * The client id is a path segment and expiration is a query parameter. If expiration is
     * absent, JAX-RS supplies 0 for the long. The token is returned as plain text.
     */
    @Path("apiClients/generateTempToken/{id}")
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    public String generateTemporaryToken(@PathParam("id") String id, @QueryParam("expiration")long expiration) throws ServerException;

    @Path("apiClients/revokeTemporaryToken/{id}")
    @POST
    public void revokeTemporaryToken(@PathParam("id") String id) throws ServerException;

}
