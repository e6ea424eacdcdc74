/*
 * Declares the JAX-RS resource under asyncConfiguration for async transaction configs. It covers
 * creating, copying, listing, updating and deleting configs, and linking business transaction ids
 * to a config in both directions. It also sets and reads a per-application flag for new async
 * monitoring.
 */
package com.appdynamics.ui.api.apm.config.async;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@UiCodeGen
@Path("asyncConfiguration")
public interface ASyncConfigurationUiService {

    /**
     * Takes a CreateASyncConfigRequest body, so the config and its business transaction ids arrive
     * in one call.
     */
    @POST
    @Path("create")
    @Produces(APPLICATION_JSON)
    AsyncTransactionConfig createASyncTransactionConfig(CreateASyncConfigRequest request) throws ServerException;

    /**
     * The new config name travels as a path segment, so JAX-RS decodes it from the URL.
     */
    @POST
    @Path("copy/{idToCopy}/{newConfigName}")
    @Produces(APPLICATION_JSON)
    AsyncTransactionConfig copyASyncTransactionConfig(@PathParam("idToCopy") long idToCopy, @PathParam("newConfigName") String newConfigName) throws ServerException;

    @GET
    @Path("get/application/{applicationId}")
    @Produces(APPLICATION_JSON)
    AsyncTransactionConfig[] getAsyncTransactionConfigsForApplication(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * The config id is the whole request body rather than a path parameter; no result is returned.
     */
    @POST
    @Path("delete")
    void deleteAsyncTransactionConfig(long transactionConfigId) throws ServerException;

    @POST
    @Path("update")
    @Produces(APPLICATION_JSON)
    AsyncTransactionConfig updateASyncTransactionConfig(AsyncTransactionConfig asyncTransactionConfig) throws ServerException;

    /**
     * The request body is the array of business transaction ids, and the config they should use
     * comes from the transactionConfigId query parameter.
     */
    @POST
    @Path("applyConfigToBts")
    void setBusinessTransactionsUsingAsyncTransactionConfig(long[] btIds, @QueryParam("transactionConfigId") long transactionConfigId) throws ServerException;

    /**
     * This is the reverse of applyConfigToBts: it returns the ids of the business transactions
     * that use the given config.
     */
    @GET
    @Path("getBtsByConfigId/{transactionConfigId}")
    @Produces(APPLICATION_JSON)
    long[] getBusinessTransactionsUsingAsyncTransactionConfig(@PathParam("transactionConfigId") long asyncTransactionConfigId) throws ServerException;

    /**
     * The flag value comes from the supported path segment, which JAX-RS binds to a boolean; the
     * call returns no body.
     */
    @GET
    @Path("setNewAsyncMonitoringEnabled/{applicationId}/{supported}")
    void setNewAsyncMonitoringSupported(@PathParam("applicationId") long applicationId, @PathParam("supported") boolean supported) throws ServerException;

    /**
     * Reads back the per-application flag that setNewAsyncMonitoringSupported writes.
     */
    @GET
    @Path("newAsyncMonitoringEnabled/{applicationId}")
    @Produces(APPLICATION_JSON)
    boolean getNewAsyncMonitoringSupported(@PathParam("applicationId") long applicationId) throws ServerException;

}
