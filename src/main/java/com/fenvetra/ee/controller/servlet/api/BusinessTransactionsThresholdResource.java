/*
 * Exposes an application's business-transaction request thresholds over REST: reading them for
 * every transaction, reading them for one, and replacing them with a PUT to "update". The reads
 * use BtService through RestApiBusinessTransactionUtils. Writes go to BtConfigurationService after
 * BusinessTransactionThresholdMapper converts the request's threshold entries. Both services are
 * taken from the Guice injector in the constructor, and the application id fixed there scopes
 * every lookup and update. A ServerException becomes a 500 with a logged random reference code;
 * the update handler returns that response, while the single-transaction lookup throws it.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.apm.bt.api.BtConfigurationService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.db.BusinessTransactionThresholdMapper;
import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class BusinessTransactionsThresholdResource extends Resource {

    private static Logger logger = java.util.logging.Logger.getLogger(BusinessTransactionsThresholdResource.class.getName());
    public static final String BTTHRESHOLD_UPDATE = "BTTHRESHOLD_UPDATE";
    private long appId = 0;
    private RestApiBusinessTransactionUtils apiBusinessTransactionUtils;
    private BtService btService;
    private BtConfigurationService btConfigurationService;


    /**
     * The id arrives as the single argument that the parent BusinessTransactionsResource passes
     * when it builds this sub-resource.
     */
    public BusinessTransactionsThresholdResource(long appId) {
        this.appId = appId;
        this.apiBusinessTransactionUtils = new RestApiBusinessTransactionUtils();
        this.btService = GuiceEJBInjectorHolder.getInjector().getInstance( BtService.class );
        this.btConfigurationService = GuiceEJBInjectorHolder.getInjector().getInstance( BtConfigurationService.class );
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getBusinessTransactionThresholdsForApp(@Context UriInfo uri) {

        // Thresholds for all of the application's transactions come from BtService, scoped by the
        // fixed appId, with the request's absolute path builder passed along.
        RestAPI.BusinessTransactionThresholdConfig.Builder btsBuilder = apiBusinessTransactionUtils.createBusinessTransactionsThresholdBuilder(btService,appId, uri.getAbsolutePathBuilder());
        return Response.ok( btsBuilder.build() ).build();
    }

    @GET
    @Path("{btId}")
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getBusinessTransactionThresholdForSingleBT(@PathParam("btId") long btId, @Context UriInfo uri) {

        // validateBt returns a transaction or aborts with 404 or 500, so the builder below always
        // gets a real transaction.
        BusinessTransaction transaction = validateBt(btId);
        RestAPI.BusinessTransactionThresholdConfig.Builder thresholdBuilderForSingleBT = apiBusinessTransactionUtils.createSingleBusinessTransactionsThresholdBuilder(transaction, appId);
        return Response.ok( thresholdBuilderForSingleBT.build() ).build();
    }

    @SuppressWarnings("CdiInjectionPointsInspection")
    @PUT
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1"})
    @Path("update")
    public Response updateBusinessTransactionThresholds(RestAPI.BusinessTransactionThresholdConfig businessTransactionThresholdConfig
            ,@Context UriInfo uri) {

        try {
            // A null body skips the update entirely and still answers 200, echoing a null entity.
            if (null != businessTransactionThresholdConfig) {
                List<RestAPI.BusinessTransactionThresholds> businessTransactionThresholds = businessTransactionThresholdConfig.getBusinessTransactionThresholdsConfigList();
                // The list is copied into an array of exactly its size because the mapper's map
                // call takes an array.
                RestAPI.BusinessTransactionThresholds[] transactionThresholdArray = new RestAPI.BusinessTransactionThresholds[businessTransactionThresholds.size()];
                // An empty list makes no service call, so a PUT with no entries changes nothing
                // but still returns 200.
                if (businessTransactionThresholds != null && businessTransactionThresholds.size() > 0) {
                    businessTransactionThresholds.toArray(transactionThresholdArray);
                    //update the threshold
                    BusinessTransactionThresholdMapper thresholdMapper = new BusinessTransactionThresholdMapper();
                    // The mapper converts the REST threshold messages into what
                    // updateBtRequestThresholds stores for this appId.
                    btConfigurationService.updateBtRequestThresholds(appId, thresholdMapper.map(transactionThresholdArray));
                }
            }
            // On success the request body itself is echoed back as the entity, with the request
            // URI as the Location header.
            return Response.status(Response.Status.OK)
                    .entity(businessTransactionThresholdConfig)
                    .location(uri.getAbsolutePathBuilder().build()).build();
        } catch (ServerException e) {

            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            // Unlike validateBt, this failure is returned rather than thrown; both use code
            // "svr-1" and a UUID that matches the SEVERE log entry.
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
    }


    private BusinessTransaction validateBt(long btId) {

        try {
            // Wraps the single id in an array and uses only the first element; a null or empty
            // result means nothing was found for that id in this application, which becomes 404.
            BusinessTransaction[] businessTransactions = btService.getBusinessTransactionsWithConfigByIds(new long[]{btId}, appId);
            if (businessTransactions == null || businessTransactions.length == 0) {
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            return businessTransactions[0];

        } catch (ServerException e) {

            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
        }
    }
}
