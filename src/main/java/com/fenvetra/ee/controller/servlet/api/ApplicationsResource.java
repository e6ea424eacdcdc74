/*
 * Exposes application listing and per-application operations under JAX-RS. The constructor
 * registers ten named sub-resource classes in the inherited _subresources map. getByAppId turns
 * each registered entry into a link. Every sub-resource locator first runs validateApplication,
 * which throws WebApplicationException: 404 for an unknown id, or 500 with a logged reference code
 * when a ServerException occurs. Some locators then construct their class directly; the rest go
 * through the inherited getSubResource(name, args) lookup. The mds-config and
 * metric-stale-duration endpoints pass appId straight to the manager.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;

import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class ApplicationsResource extends Resource {
    private static Logger logger = Logger.getLogger(ApplicationsResource.class.getName());

    public ApplicationsResource() {
        // Each key is used both as a link name and path segment in getByAppId and as the lookup
        // name in getSubResource, and matches the @Path suffix of its locator below.
        _subresources.put("nodes", NodesResource.class);
        _subresources.put("businesstransactions", BusinessTransactionsResource.class);
        _subresources.put("healthrules", HealthRulesResource.class);
        _subresources.put("policies", PoliciesResource.class);
        _subresources.put("actionsuppressions", ActionSuppressionsResource.class);
        _subresources.put("sep", ServiceEndpointsResource.class);
        _subresources.put("tiers", TiersResource.class);
        _subresources.put("ips", InfoPointResource.class);
        _subresources.put("backends", UnresolvedBackendResource.class);
        _subresources.put("adds", ApplicationDiagnosticDataResource.class);
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri,
                        @Context SecurityContext ctx,
                        @Context IApplicationManager appMgr) {

        // Created before the try, so a null or empty application array still yields a 200 with an
        // empty Applications message.
        RestAPI.Applications.Builder appsBuilder = RestAPI.Applications.newBuilder();
        try {
            Application[] applications = appMgr.getAllVisibleApplications();
            if (applications != null && applications.length > 0) {
                for (Application app : applications) {
                    appsBuilder.addApplications(RestApiUtils.createApplicationBuilder(app));

                    // The href does not depend on app: a request path ending in /applications
                    // gives .../applications/{applications.id}, a template the client fills in
                    // with an id. One such link is added per application.
                    String href = uri.getAbsolutePath() + "/{" + "applications" + ".id}";
                    appsBuilder.addLinks(
                            RestAPI.Link.newBuilder().setName("applications").setHref(href));
                }
            }
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }

        return Response.ok(appsBuilder.build()).build();
    }

    @GET
    @Path("{appId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getByAppId(@PathParam("appId") long appId,
                               @Context UriInfo uri,
                               @Context IApplicationManager appMgr,
                               @Context IApplicationComponentManager compMgr) {

        // Throws before anything is built, so the code below runs only for an existing
        // application.
        Application app = validateApplication(appMgr, appId);

        // Nodes are embedded in the response, with their links rooted at this request's path plus
        // /nodes.
        RestAPI.Application.Builder applicationBuilder = RestApiUtils.createApplicationBuilder(app).setNodes(
                RestApiUtils.createNodesBuilder(compMgr, Optional.of(appId), uri.getAbsolutePathBuilder().path(
                        "nodes")));

        // Adds one link per registered key; for example, key "tiers" on a request to
        // .../applications/7 gives .../applications/7/tiers. Link order follows the map's
        // iteration order.
        for (Map.Entry<String, Class<? extends Resource>> entry : _subresources.entrySet()) {
            applicationBuilder.addLinks(RestAPI.Link.newBuilder().setName(entry.getKey()).setHref(
                    uri.getAbsolutePathBuilder().path(entry.getKey()).build().toString()));
        }

        return Response.ok(applicationBuilder.build()).build();
    }

    /**
     * Lists the applications the manager reports as stale for the account; unlike get, it adds no
     * links and takes no UriInfo.
     */
    @GET
    @Path("staleapps")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getStaleApplications(@Context IApplicationManager appMgr) {

        RestAPI.Applications.Builder appsBuilder = RestAPI.Applications.newBuilder();
        try {
            Application[] applications = appMgr.getStaleApplicationsForAccount();
            if (applications != null && applications.length > 0) {
                for (Application app : applications) {
                    appsBuilder.addApplications(RestApiUtils.createApplicationBuilder(app));
                }
            }
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
        return Response.ok(appsBuilder.build()).build();
    }

    /**
     * Sub-resource locator: it has no HTTP method annotation, so JAX-RS dispatches the rest of the
     * path to the returned object.
     */
    @Path("{appId}/nodes")
    public NodesResource getNodesResource(@PathParam("appId") long appId,
                                          @Context IApplicationManager appMgr) {

        validateApplication(appMgr, appId);
        return new NodesResource(Optional.of(appId));
    }

    @Path("{appId}/tiers")
    public TiersResource getTiersResource(@PathParam("appId") long appId,
                                          @Context IApplicationManager appMgr) {

        validateApplication(appMgr, appId);
        return new TiersResource(Optional.of(appId));
    }

    @Path("{appId}/adds")
    public ApplicationDiagnosticDataResource getApplicationDiagnosticDataResource(@PathParam("appId") long appId,
                                          @Context IApplicationManager appMgr) {
        validateApplication(appMgr, appId);
        // Long.valueOf boxes explicitly; the other locators rely on autoboxing to produce the same
        // Optional<Long>.
        return new ApplicationDiagnosticDataResource(Optional.of(Long.valueOf(appId)));
    }

    @Path("{appId}/ips")
    public InfoPointResource getInfoPointResource(@PathParam("appId") long appId,
                                                  @Context IApplicationManager appMgr) {
        validateApplication(appMgr, appId);
        return new InfoPointResource(Optional.of(appId));
    }

    @Path("{appId}/businesstransactions")
    public BusinessTransactionsResource getBusinessTransactionsResource(@PathParam("appId") long appId,
                                                                        @Context IApplicationManager appMgr) {

        validateApplication(appMgr, appId);
        return new BusinessTransactionsResource(Optional.of(appId));
    }

    @Path("{appId}/backends")
    public UnresolvedBackendResource getUnresolvedBackendResource(@PathParam("appId") long appId,
                                                                  @Context IApplicationManager appMgr) {

        validateApplication(appMgr, appId);
        return new UnresolvedBackendResource(Optional.of(appId));
    }

    @Path("{appId}/healthrules")
    public HealthRulesResource getHealthRulesResource(@PathParam("appId") long appId, @Context IApplicationManager appMgr) {
        // The cast matches the class registered under "healthrules" in the constructor.
        return (HealthRulesResource) getSubResource(appId, "healthrules", appMgr);
    }

    @Path("{appId}/policies")
    public PoliciesResource getPoliciesResource(@PathParam("appId") long appId, @Context IApplicationManager appMgr) {

        return (PoliciesResource) getSubResource(appId, "policies", appMgr);
    }

    /**
     * The request body is a JSON boolean: true enables, false disables. The response is 200 with
     * no body, and a ServerException propagates out of the method.
     */
    @PUT
    @Path("{appId}/mdstransactionconfig")
    @Consumes({"application/json"})
    public Response setIsMdsTransactionConfigForAppEnabled(@PathParam("appId") long appId, boolean isEnabled,
                                                           @Context IApplicationManager appMgr) throws ServerException {
        if (isEnabled) {
            appMgr.enableMdsTransactionConfigForApp(appId);
        } else {
            appMgr.disableMdsTransactionConfigForApp(appId);
        }

        return Response.ok().build();
    }

    @GET
    @Path("{appId}/mdstransactionconfig")
    @Produces({"application/json"})
    public Response isMdsTransactionConfigForAppEnabled(@PathParam("appId") long appId,
                                                        @Context IApplicationManager appMgr) throws ServerException {
        // The manager's boolean becomes the JSON response body.
        return Response.ok(appMgr.isMdsTransactionConfigEnabledForApp(appId)).build();
    }

    @PUT
    @Path("{appId}/mdsbackendconfig")
    @Consumes({"application/json"})
    public Response setIsMdsBackendConfigForAppEnabled(@PathParam("appId") long appId, boolean isEnabled,
                                                       @Context IApplicationManager appMgr) throws ServerException {
        if (isEnabled) {
            appMgr.enableMdsBackendConfigForApp(appId);
        } else {
            appMgr.disableMdsBackendConfigForApp(appId);
        }

        return Response.ok().build();
    }

    @GET
    @Path("{appId}/mdsbackendconfig")
    @Produces({"application/json"})
    public Response isMdsBackendConfigForAppEnabled(@PathParam("appId") long appId,
                                                    @Context IApplicationManager appMgr) throws ServerException {
        return Response.ok(appMgr.isMdsBackendConfigEnabledForApp(appId)).build();
    }

    /**
     * POST form that calls the same manager method as a PUT to mdstransactionconfig with body
     * true.
     */
    @POST
    @Path("{appId}/enablemdsconfig")
    @Deprecated
    public Response enableMdsTransactionConfigForApp(@PathParam("appId") long appId,
                                                     @Context SecurityContext ctx,
                                                     @Context IApplicationManager appMgr) throws ServerException {

        appMgr.enableMdsTransactionConfigForApp(appId);

        return Response.ok().build();
    }

    @POST
    @Path("{appId}/disablemdsconfig")
    @Deprecated
    public Response disableMdsTransactionConfigForApp(@PathParam("appId") long appId,
                                                      @Context SecurityContext ctx,
                                                      @Context IApplicationManager appMgr) throws ServerException {
        appMgr.disableMdsTransactionConfigForApp(appId);
        return Response.ok().build();
    }

    /**
     * Returns the same value as the GET on mdstransactionconfig.
     */
    @GET
    @Path("{appId}/ismdsconfigenabled")
    @Produces({"application/json"})
    @Deprecated
    public Response isMdsTransactionConfigEnabledForApp(@PathParam("appId") long appId,
                                                        @Context IApplicationManager appMgr) throws ServerException {
        return Response.ok(appMgr.isMdsTransactionConfigEnabledForApp(appId)).build();
    }

    @Path("{appId}/actionsuppressions")
    public ActionSuppressionsResource getActionSuppressionsResource(@PathParam("appId") long appId,
                                                                    @Context IApplicationManager appMgr) {

        return (ActionSuppressionsResource) getSubResource(appId, "actionsuppressions", appMgr);
    }

    @Path("{appId}/sep")
    public ServiceEndpointsResource getSEPConfigs(@PathParam("appId") long appId,
                                                  @Context IApplicationManager appMgr) throws ServerException {
        return (ServiceEndpointsResource) getSubResource(appId, "sep", appMgr);
    }

    /**
     * Validation runs first, so an unknown appId yields 404 before any sub-resource lookup
     * happens.
     */
    private Resource getSubResource(long appId, String resource, IApplicationManager appMgr) {

        validateApplication(appMgr, appId);
        // appId is autoboxed to a Long inside the single-element argument array handed to the
        // inherited lookup.
        return getSubResource(resource, new Object[]{appId});
    }

    /**
     * Converts both failure modes into WebApplicationException, so callers either get a non-null
     * Application or the request ends with that response.
     */
    private Application validateApplication(IApplicationManager appMgr, long appId) {
        try {
            Application application = appMgr.getApplicationById(appId);
            if (null == application) {
                // This exception is not a ServerException, so it passes the catch unchanged and
                // the client gets a bare 404.
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            return application;
        } catch (ServerException e) {
            // The same reference code goes into the log and the error entity, as in the other
            // handlers.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(
                    Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode))
                            .build());
        }
    }

    @POST
    @Path("{appId}/metricstaleduration/{days}")
    public Response setMetricStaleDurationForApplication (@PathParam("appId") long appId,
                                                         @PathParam("days") int days,
                                                         @Context SecurityContext ctx,
                                                         @Context IApplicationManager manager) throws ServerException {
        // Start time for the telemetry duration reported in the finally block.
        long startTime = System.currentTimeMillis();
        try {
            // The day count is stored as a string property; for example, 30 becomes "30".
            manager.putProperty(appId, "metric.stale.duration", "" + days);
            Response response = Response.ok().build();
            return response;
        } finally {
            // Runs whether putProperty succeeds or throws, reporting the elapsed milliseconds
            // under the metric-retention API event.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CONFIGURE_METRIC_RETENTION_BY_APPLICATION,
                    System.currentTimeMillis() - startTime);
        }
    }
}
