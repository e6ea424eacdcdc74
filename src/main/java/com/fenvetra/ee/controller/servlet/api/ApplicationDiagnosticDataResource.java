/*
 * Serves diagnostic data for one application over JAX-RS through five GET endpoints: the root
 * path, "error", "sep", "staleadds/sep" and "staleadds/error". Each endpoint runs the inherited
 * non-agent permission check and then hands off to a public *Internal counterpart that does the
 * work without that check. Each Internal method asks the shared helper to build a
 * RestAPI.ApplicationDiagnosticDatas message for the stored appId and returns it with status 200.
 * All variants except "sep" also pass the request's absolute path builder to the helper. A
 * ServerException is logged at SEVERE under a fresh random reference code and answered with a 500
 * whose "svr-1" error entity carries that same code.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class ApplicationDiagnosticDataResource extends Resource {
    private static Logger logger = Logger.getLogger(ApplicationDiagnosticDataResource.class.getName());
    /**
     * Application scope passed to every helper call; it is set only in a constructor and may be
     * absent.
     */
    private Optional<Long> appId;
    /**
     * Created by the field initializer, so both constructors get a real helper; the testing
     * constructor does not replace it.
     */
    private RestApiApplicationDiagnosticDataHelper restApiApplicationDiagnosticDataHelper = new RestApiApplicationDiagnosticDataHelper();

    /**
     * ApplicationsResource builds this through its {appId}/adds locator, after validating the
     * application, always with a present Optional.
     */
    public ApplicationDiagnosticDataResource(Optional<Long> appId) {
        this.appId = appId;
    }

    /**
     * This constructor is intended to allow testing of this class in isolation.
     */
    @VisibleForTesting
    public ApplicationDiagnosticDataResource(Optional<Long> appId, IPermissionsManagerInternal permissionsManager) {
        // Either branch leaves the field with the same presence as the argument; an absent
        // argument becomes Guava's absent Optional through fromNullable(null).
        if (appId.isPresent()) {
            this.appId = appId;
        } else {
            this.appId = Optional.fromNullable(null);
        }
        // Assigns the permissionsManager field inherited from Resource, which the one-argument
        // constructor does not assign.
        this.permissionsManager = permissionsManager;
    }

    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager addMgr) {
        // The check returns nothing, so a denial can only stop the request by throwing; in that
        // case getInternal is never reached.
        checkPermissionForNonAgentUser();
        return getInternal(uri, addMgr);
    }

    /**
     * Public and free of the permission check, so it can be called directly with a UriInfo and
     * manager of the caller's choosing.
     */
    public Response getInternal(UriInfo uri, IApplicationDiagnosticDataManager addMgr) {
        // Declared outside the try because it is still read after the catch block returns.
        RestAPI.ApplicationDiagnosticDatas.Builder builder = null;
        try {
            builder = restApiApplicationDiagnosticDataHelper.createADDBuilderForApp(addMgr, appId, uri.getAbsolutePathBuilder());
        } catch (ServerException e) {
            // One random UUID per failure appears in both the SEVERE log entry and the response
            // body, so a client report can be matched to its stack trace.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }

        // Reached only when the helper returned without throwing, so builder is non-null here.
        return Response.ok(builder.build()).build();
    }

    @GET
    @Path("error")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getErrorApplicationDiagnosticForApp(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager addMgr) {
        checkPermissionForNonAgentUser();
        return getErrorApplicationDiagnosticForAppInternal(uri, addMgr);
    }

    public Response getErrorApplicationDiagnosticForAppInternal(UriInfo uri, IApplicationDiagnosticDataManager addMgr) {
        RestAPI.ApplicationDiagnosticDatas.Builder builder = null;
        try {
            // Same flow as getInternal, except that the success response is built inside the try.
            builder = restApiApplicationDiagnosticDataHelper.createErrorADDBuilderForApp(addMgr, appId, uri.getAbsolutePathBuilder());
            return Response.ok(builder.build()).build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
    }

    @GET
    @Path("sep")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getSEPApplicationDiagnosticForApp(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager addMgr) {
        checkPermissionForNonAgentUser();
        return getSEPApplicationDiagnosticForAppInternal(uri, addMgr);
    }

    public Response getSEPApplicationDiagnosticForAppInternal(UriInfo uri, IApplicationDiagnosticDataManager addMgr) {
        RestAPI.ApplicationDiagnosticDatas.Builder builder = null;
        try {
            // No path builder is passed here, so this helper call receives nothing from the
            // request URI.
            builder = restApiApplicationDiagnosticDataHelper.createSEPADDBuilderForApp(addMgr, appId);
            return Response.ok(builder.build()).build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
    }

    @GET
    @Path("staleadds/sep")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getStaleSEPADDs(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager addMgr) {
        checkPermissionForNonAgentUser();
        return getStaleSEPADDsInternal(uri, addMgr);
    }

    public Response getStaleSEPADDsInternal(UriInfo uri, IApplicationDiagnosticDataManager addMgr) {
        RestAPI.ApplicationDiagnosticDatas.Builder builder = null;
        try {
            // Same error handling as the other variants; only the helper method differs.
            builder = restApiApplicationDiagnosticDataHelper.createStaleSEPADDBuilder(addMgr, appId, uri.getAbsolutePathBuilder());
            return Response.ok(builder.build()).build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
    }

    @GET
    @Path("staleadds/error")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getStaleErrorADDs(@Context UriInfo uri, @Context IApplicationDiagnosticDataManager addMgr) {
        checkPermissionForNonAgentUser();
        return getStaleErrorADDsInternal(uri, addMgr);
    }

    public Response getStaleErrorADDsInternal(UriInfo uri, IApplicationDiagnosticDataManager addMgr) {
        RestAPI.ApplicationDiagnosticDatas.Builder builder = null;
        try {
            builder = restApiApplicationDiagnosticDataHelper.createStaleErrorADDBuilder(addMgr, appId, uri.getAbsolutePathBuilder());
            return Response.ok(builder.build()).build();
        } catch (ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            return Response.serverError().entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
    }

}
