/*
 * Serves service endpoint configurations for one application, whose id is fixed when the resource
 * is built, as JSON, XML or protobuf. The two GET methods delegate to RestApiServiceEndpointsUtils
 * to build configs for the whole application or for one tier. The POST saves the posted containers
 * through the same helper and echoes the request body back. Each method gets the config manager
 * injected per request through @Context. A save that fails with ServerException becomes a 500
 * response holding an error with a random reference code that is also logged.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class ServiceEndpointsResource extends Resource {

    private static Logger logger = Logger.getLogger(ServiceEndpointsResource.class.getName());
    private RestApiServiceEndpointsUtils restApiServiceEndpointsUtils;

    /**
     * Scopes every GET to one application; the constructor always overwrites the default 0.
     */
    private long _appId = 0;

    public static String CREATE_UPDATE = "SEP_CREATE_UPDATE";

    public ServiceEndpointsResource(long appId) {
        _appId = appId;
        restApiServiceEndpointsUtils = new RestApiServiceEndpointsUtils();
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri,
                        @Context IServiceEndpointConfigManager serviceEndpointConfigManager) {
        RestAPI.SEPConfigs.Builder sepConfigsBuilder = restApiServiceEndpointsUtils.createSepConfigsBuilder(
                serviceEndpointConfigManager, _appId, uri.getAbsolutePathBuilder());
        return Response.ok(sepConfigsBuilder.build()).build();

    }

    @GET
    @Path("/tier/{tierId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getServiceEndpointsConfigurationForTier(@PathParam("tierId") long tierId,  @Context UriInfo uri,
            @Context IServiceEndpointConfigManager serviceEndpointConfigManager) {
        // The tier filter comes from the path, while the application still comes from the
        // constructor.
        RestAPI.SEPConfigs.Builder sepConfigsBuilder = restApiServiceEndpointsUtils.createSepConfigsBuilderForTier(
                serviceEndpointConfigManager, _appId, tierId, uri.getAbsolutePathBuilder());
        return Response.ok(sepConfigsBuilder.build()).build();

    }

    @POST
    @Consumes({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response upsertServiceEndpointsConfigurations(RestAPI.SEPConfigs sepConfigs,
            @Context UriInfo uri,
            @Context IServiceEndpointConfigManager serviceEndpointConfigManager) {
        try {
            // Only the container list is passed on; _appId is not passed to the save.
            restApiServiceEndpointsUtils.saveSepConfigurationForApplication(
                    serviceEndpointConfigManager, sepConfigs.getSepContainerList());
        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            String refCode = UUID.randomUUID().toString();
            // Logs a fixed marker line first, then a second entry with the reference code and the
            // exception.
            logger.log(Level.SEVERE, "SEP_CONFIG_REST_API:<ERROR>: ");
            logger.log(Level.SEVERE, refCode, e);
            // Unlike RestApiUtils, the 500 is returned rather than thrown as a
            // WebApplicationException.
            return Response.serverError().entity(
                    RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build();
        }
        // The body is the request's own SEPConfigs object unchanged, and the location is the
        // request's own absolute path.
        return Response.status(Response.Status.OK).
                entity(sepConfigs).
                location(uri.getAbsolutePathBuilder().build()).
                build();
    }

}
