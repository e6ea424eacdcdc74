/*
 * Declares a JAX-RS resource under MidcUiService for POJO data gatherer configurations, with
 * lookup, create and update each offered in two forms: one using POJODataGathererConfig and one
 * using the UiPojoDataGathererConfig shape. Every create and update variant returns a
 * POJODataGathererConfig, and only the variants without the Ui suffix declare
 * ObjectAlreadyExistsException and IllegalObjectStateException. The resource also lists all data
 * gatherer configurations of an application, deletes one or many by ID, attaches a config to or
 * detaches it from business transactions, and reports whether analytics is enabled.
 */
package com.appdynamics.ui.api.apm.config.dataCollector;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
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
@Path("MidcUiService")
public interface MidcUiService {

    @GET
    @Path("getDataGathererConfigById/{configId}")
    @Produces({"application/json"})
    POJODataGathererConfig getPOJODataGathererConfigById(@PathParam("configId") long configId) throws ServerException;

    /**
     * Looks up a config by the same kind of path-supplied config ID as the method above, but
     * answers with the UI shape.
     */
    @GET
    @Path("getUiPojoDataGathererConfigById/{configId}")
    @Produces({"application/json"})
    UiPojoDataGathererConfig getUiPojoDataGathererConfigById(@PathParam("configId") long configId) throws ServerException;

    @POST
    @Path("createPojoDataGathererConfig")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    POJODataGathererConfig createPojoDataGathererConfig(CreatePojoDataGathererConfigRequest request) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    @POST
    @Path("createPojoDataGathererConfigUi")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    POJODataGathererConfig createPojoDataGathererConfigUi(CreatePojoDataGathererConfigRequestUi request) throws ServerException;

    @POST
    @Path("updatePojoDataGathererConfig")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    POJODataGathererConfig updatePojoDataGathererConfig(POJODataGathererConfig dataGathererConfig) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    @POST
    @Path("updatePojoDataGathererConfigUi")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    POJODataGathererConfig updatePojoDataGathererConfigUi(UiPojoDataGathererConfig request) throws ServerException;

    /**
     * btIds is a single path segment string, and the implementation parses it.
     */
    @GET
    @Path("applyDataGathererConfigToBusinessTransactions/{configId}/{btIds}")
    void applyDataGathererConfigToBusinessTransactions(@PathParam("configId") long configId, @PathParam("btIds") String btIds) throws ObjectNotFoundException, ServerException;

    @GET
    @Path("removeDataGathererConfigFromBusinessTransactions/{configId}/{btIds}")
    void removeDataGathererConfigFromBusinessTransactions(@PathParam("configId") long configId, @PathParam("btIds") String btIds) throws ObjectNotFoundException, ServerException;

    /**
     * Answers with an array typed as ADataGathererConfig, not the POJO type, for the application
     * given in the path.
     */
    @GET
    @Path("getAllDataGathererConfigs/{appId}")
    @Produces({"application/json"})
    ADataGathererConfig[] getAllDataGathererConfigs(@PathParam("appId") long appId) throws ServerException;

    @POST
    @Path("deleteDataGathererConfig/{configId}")
    void deleteDataGathererConfig(@PathParam("configId") long configId) throws ObjectNotFoundException, ServerException;

    /**
     * Bulk delete takes the IDs as a long array in the request body, whereas the single delete
     * above takes one ID from the path.
     */
    @POST
    @Path("deleteDataGathererConfigs")
    void deleteDataGathererConfigs(long [] configIds) throws ObjectNotFoundException, ServerException;

    /**
     * Takes no input and answers a single JSON boolean.
     */
    @GET
    @Path("isAnalyticsEnabled")
    @Produces({"application/json"})
    boolean isAnalyticsEnabled() throws ServerException;

}
