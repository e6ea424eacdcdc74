/*
 * Declares a JAX-RS resource under HttpdcUiService that manages HTTP request data gatherer
 * configurations: create, fetch by ID, update, delete, and attach to or detach from business
 * transactions. Creation takes a wrapper that holds both the configuration and the target business
 * transaction IDs. Apply and remove take the config ID and a string of business transaction IDs
 * from the path. Create and update also declare ObjectAlreadyExistsException and
 * IllegalObjectStateException, while delete, apply and remove declare ObjectNotFoundException.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("HttpdcUiService")
public interface HttpdcUiService {

    @POST
    @Path("createHttpRequestDataGathererConfig")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    HTTPRequestDataGathererConfig createHttpRequestDataGathererConfig(CreateHttpRequestDataGathererConfigRequest request) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    @GET
    @Path("getDataGathererConfigById/{configId}")
    @Produces({"application/json"})
    HTTPRequestDataGathererConfig getHttpRequestDataGathererConfigById(@PathParam("configId") long configId) throws ServerException;

    @POST
    @Path("updateHttpRequestDataGathererConfig")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    HTTPRequestDataGathererConfig updateHttpRequestDataGathererConfig(HTTPRequestDataGathererConfig dataGathererConfig) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    /**
     * Delete sends no body, because the config ID comes only from the path.
     */
    @POST
    @Path("deleteHttpRequestDataGathererConfig/{configId}")
    void deleteHttpRequestDataGathererConfig(@PathParam("configId") long configId) throws ObjectNotFoundException, ServerException;

    /**
     * The btIds segment arrives as one raw string, and how it lists several IDs is left to the
     * implementation.
     */
    @GET
    @Path("applyDataGathererConfigToBusinessTransactions/{configId}/{btIds}")
    void applyDataGathererConfigToBusinessTransactions(@PathParam("configId") long configId, @PathParam("btIds") String btIds) throws ObjectNotFoundException, ServerException;

    @GET
    @Path("removeDataGathererConfigFromBusinessTransactions/{configId}/{btIds}")
    void removeDataGathererConfigFromBusinessTransactions(@PathParam("configId") long configId, @PathParam("btIds") String btIds) throws ObjectNotFoundException, ServerException;
}
