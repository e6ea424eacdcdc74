/*
 * Declares the JAX-RS resource that reads and changes end-user monitoring settings for an
 * application, with most endpoints keyed by an applicationId path segment. Web, mobile and IoT
 * monitoring each have a GET that returns a boolean and a POST that sets it from an enabled query
 * parameter. The remaining endpoints return the app key, the agent script, a CDN host and recent
 * metrics, and every method may throw ServerException.
 */
package com.appdynamics.ui.api.eum;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@UiCodeGen
@Path("eumConfigurationUiService")
public interface EumConfigurationUiService {

    /**
     * The pattern travels as a query parameter, so clients must URL-encode characters such as +
     * and & in it.
     */
    @GET
    @Path("isValidRegex")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isValidRegex(@QueryParam("regex") String regex) throws ServerException;

    /**
     * Returns unnamed booleans, so clients read each flag by its position in the array, and that
     * order is set by the implementation.
     */
    @GET
    @Path("eumEnabledFlags/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    boolean[] getEumEnabledFlags(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Returns whether or not a valid Eum Cloud license key exists.
     * @return info telling whether a valid Eum Cloud license key exists.
     */
    @GET
    @Path("checkForValidLicenseKey")
    @Produces(MediaType.APPLICATION_JSON)
    EUMLicenseKeyInfo checkForValidLicenseKey() throws ServerException;

    @GET
    @Path("enableEum/{applicationId}")
    void enableEUM(@PathParam("applicationId") long applicationId) throws ServerException;

    @GET
    @Path("isEUMWebEnabled/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isEUMWebEnabled(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * enabled is a primitive boolean, so a request that leaves it off binds false and turns web
     * monitoring off.
     */
    @POST
    @Path("setEUMWebEnabled/{applicationId}")
    void setEUMWebEnabled(@PathParam("applicationId") long applicationId, @QueryParam("enabled") boolean enabled) throws ServerException;

    @GET
    @Path("isEUMMobileEnabled/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isEUMMobileEnabled(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * As with the web setter, a missing enabled parameter means false.
     */
    @POST
    @Path("setEUMMobileEnabled/{applicationId}")
    void setEUMMobileEnabled(@PathParam("applicationId") long applicationId, @QueryParam("enabled") boolean enabled) throws ServerException;

    @GET
    @Path("isEUMIotEnabled/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isEUMIotEnabled(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * As with the other setters, a missing enabled parameter means false.
     */
    @POST
    @Path("setEUMIotEnabled/{applicationId}")
    void setEUMIotEnabled(@PathParam("applicationId") long applicationId, @QueryParam("enabled") boolean enabled) throws ServerException;

    @GET
    @Path("getAppKey/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    EUMAppKeyInfo getAppKey(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Produces plain text, so the client gets the bare host string without JSON quoting.
     */
    @GET
    @Path("defaultJsAgentCdnHost")
    @Produces(MediaType.TEXT_PLAIN)
    String defaultJsAgentCdnHost(@QueryParam("isHttps") boolean isHttps) throws ServerException;

    /**
     * Returns a raw JAX-RS Response so the implementation controls the status and headers, while
     * the body is declared as application/javascript.
     */
    @GET
    @Path("getAdrum/{applicationId}")
    @Produces("application/javascript")
    Response getAdrum(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * The long is written as plain text, so clients parse the decimal digits themselves.
     */
    @GET
    @Path("getLatestPageView/{applicationId}")
    @Produces(MediaType.TEXT_PLAIN)
    long getLatestPageView(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Returns a bare array of doubles, whose positions carry their meaning because no names are
     * attached.
     */
    @GET
    @Path("getMobilePercentiles/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    double[] getMobilePercentiles(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Unlike the other per-application endpoints, the id here is a query parameter, so a missing
     * applicationId binds to 0 instead of failing path matching.
     */
    @GET
    @Path("isRTAEnabledForApplication")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isRTAEnabledForApplication(@QueryParam("applicationId") long applicationId) throws ServerException;
}
