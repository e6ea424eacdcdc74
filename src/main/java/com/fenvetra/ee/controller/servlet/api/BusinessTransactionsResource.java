/*
 * Serves read-only REST endpoints for one application's business transactions: the full list, a
 * single transaction by id, and the stale ones. It also hands the "btthresholds" path to a
 * threshold sub-resource. Each handler passes response building to a
 * RestApiBusinessTransactionUtils instance, together with the BtService taken from the Guice
 * injector when the resource is created. The application id is held as an Optional and is
 * unwrapped only when the threshold sub-resource is built. An unknown id gives 404, and a
 * ServerException gives 500 with a random reference code that is also logged.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class BusinessTransactionsResource extends Resource {

    private static Logger logger = java.util.logging.Logger.getLogger(BusinessTransactionsResource.class.getName());
    private Optional<Long> appId;
    private RestApiBusinessTransactionUtils apiBusinessTransactionUtils;

    /**
     * Resolved from the injector during field initialization, once per resource instance, before
     * the constructor body runs.
     */
    private BtService btService = GuiceEJBInjectorHolder.getInjector().getInstance( BtService.class );

    public BusinessTransactionsResource(Optional<Long> appId) {

        // Registers the class under the same key that getBusinessTransactionsThresholdResource
        // looks up, so the route and the registration must stay in step.
        _subresources.put("btthresholds", BusinessTransactionsThresholdResource.class);
        this.appId = appId;
        apiBusinessTransactionUtils = new RestApiBusinessTransactionUtils();

    }

    @GET
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getBusinessTransactionsForApp(@Context UriInfo uri) {

        RestAPI.BusinessTransactions.Builder btsBuilder = apiBusinessTransactionUtils.createBusinessTransactionBuilder(btService, appId, uri.getAbsolutePathBuilder());
        return Response.ok( btsBuilder.build() ).build();
    }

    @GET
    @Path("{btId}")
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getBusinessTransactionById(@PathParam("btId") long btId, @Context UriInfo uri) {

        // validateBt either returns a non-null object or throws a WebApplicationException, so the
        // builder never receives null.
        ABusinessTransactionObject aBusinessTransactionObject = validateBt(btId);
        RestAPI.BusinessTransaction restBT = apiBusinessTransactionUtils.createBusinessTransactionBuilder( aBusinessTransactionObject ).build();
        return Response.ok( restBT ).build();
    }

    @GET
    @Path("stalebts")
    @Produces({ "application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/vnd.appd.cntrl+protobuf;v=1" })
    public Response getStaleBusinessTransactionBuilder(@Context UriInfo uri) {
        RestAPI.BusinessTransactions restBT = apiBusinessTransactionUtils.createStaleBusinessTransactionBuilder( btService, appId ).build();
        return Response.ok( restBT ).build();
    }

    @Path("btthresholds")
    public BusinessTransactionsThresholdResource getBusinessTransactionsThresholdResource() {
        return (BusinessTransactionsThresholdResource) getSubResource("btthresholds");
    }

    private ABusinessTransactionObject validateBt(long btId) {

        try {

            ABusinessTransactionObject aBusinessTransactionObject = btService.getBusinessTransactionObject(btId);
            // A null from the service means no transaction has that id, and this becomes a 404
            // rather than an empty body.
            if (null == aBusinessTransactionObject) {
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            return aBusinessTransactionObject;

        } catch (ServerException e) {

            // The UUID is logged as the SEVERE message together with the exception, and sent in
            // the 500 body, so the two can be matched.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());
        }
    }

    private Resource getSubResource(String resource) {
        // The application id is the only constructor argument the sub-resource gets; Guava's
        // Optional.get throws IllegalStateException when the id is absent, so the btthresholds
        // route needs an application id.
        return getSubResource(resource, new Object[] {appId.get()});
    }

}
