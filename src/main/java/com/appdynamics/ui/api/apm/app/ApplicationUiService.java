/*
 * Declares a JAX-RS resource under the applicationManagerUiBean path. Each method pairs a GET or
 * POST with a relative path, and the runtime binds path segments, query parameters and, for an
 * unannotated parameter, the JSON request body to its arguments. Reads return application,
 * component, backend, configuration and tree objects as JSON. Writes return nothing, which JAX-RS
 * answers with 204 No Content. Every method declares ServerException.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.api.apm.backend.BackendInfo;
import com.appdynamics.ui.api.apm.tree.ConfigTreeEntry;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DevModeConfigEntry;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("applicationManagerUiBean")
public interface ApplicationUiService {
    
    /**
     * The application is chosen by name, not id. The {applicationName} template matches a single
     * path segment, so a name containing a raw slash cannot reach this method.
     */
    @POST
    @Path("delete/{applicationName}")
    public void deleteApplicationByName(@PathParam("applicationName") final String name)
    throws ServerException;

    /**
     * An applicationId that does not parse as a long fails conversion, which JAX-RS reports as 404
     * Not Found before the method runs. The same holds for every long path parameter in this
     * interface.
     */
    @GET
    @Path("applicationComponentNodesThatDoNotSupportDevMode/{applicationId}")
    @Produces({ "application/json" })
    public ApplicationComponentNode[] getApplicationComponentNodesThatDoNotSupportDevMode(@PathParam("applicationId") final long applicationId)
    throws ServerException;
    
    @GET
    @Path("applicationComponentInfo/{applicationId}")
    @Produces({ "application/json" })
    public ApplicationComponentInfo getApplicationComponentInfo(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    @GET
    @Path("applicationComponents/{applicationId}")
    @Produces({ "application/json" })
    public ApplicationComponent[] getAllApplicationComponents(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    /**
     * Returns a flat Application array, whereas getApplicationsAllTypes below returns a single
     * AllApplications object.
     */
    @GET
    @Path("applications")
    @Produces({ "application/json" })
    public Application[] getApmApplications()
    throws ServerException;

    @GET
    @Path("getApplicationsAllTypes")
    @Produces({ "application/json" })
    public AllApplications getApplicationsAllTypes()
    throws ServerException;

    @GET
    @Path("backendInfo/{applicationId}")
    @Produces({ "application/json" })
    public BackendInfo getBackendInfo(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    @GET
    @Path("backends/{applicationId}")
    @Produces({ "application/json" })
    public UnresolvedBackendCallInfo[] getBackends(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    /**
     * Looks up one UnresolvedBackendCallInfo by a backendId taken from the path.
     * BackendUiService.getBackendInfoById returns the same type but takes the id as a query
     * parameter.
     */
    @GET
    @Path("backend/{backendId}")
    @Produces({ "application/json" })
    public UnresolvedBackendCallInfo getBackend(@PathParam("backendId") final long backendId)
    throws ServerException;

    /**
     * ServerSummary holds both an ApplicationComponentInfo and a BackendInfo. These are the types
     * that getApplicationComponentInfo and getBackendInfo return separately for the same
     * applicationId, so one response can carry both.
     */
    @GET
    @Path("serverSummary/{applicationId}")
    @Produces({ "application/json" })
    public ServerSummary getServerHomeData(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    /**
     * All six settings arrive as query parameters even though this is a POST. A missing one
     * reaches the method as null, except description, whose DefaultValue turns absence into an
     * empty string. The agent type stays a raw String here, unlike the AgentType parameter of
     * setCallGraphConfiguration.
     */
    @POST
    @Path("setAgentProperty")
    public void setApplicationLevelAgentProperty(@QueryParam("application") final String applicationName, @QueryParam("agent-type") final String agentTypeName, @QueryParam("name") final String name, @QueryParam("value") final String value, @QueryParam("type") final String type, @QueryParam("description") @DefaultValue("") final String description)
    throws ServerException;
    
    /**
     * The id is a query parameter here. If the caller omits it, JAX-RS passes 0 for the primitive
     * long rather than rejecting the request.
     */
    @GET
    @Path("applicationById")
    @Produces({ "application/json" })
    public Application getApplicationById(@QueryParam("applicationId") final long applicationId)
    throws ServerException;

    @POST
    @Path("applicationsByIds")
    @Produces({ "application/json" })
    public Application[] getApplicationsByIds(long[] ids)
            throws ServerException;

    /**
     * A missing applicationName query parameter reaches the method as null.
     */
    @GET
    @Path("applicationByName")
    @Produces({ "application/json" })
    public Application getApplicationByName(@QueryParam("applicationName") String name)
    throws ServerException;
    
    @GET
    @Path("applicationConfiguration/{applicationId}")
    @Produces({ "application/json" })
    public ApplicationConfiguration getApplicationConfiguration(@PathParam("applicationId") long applicationId)
    throws ServerException;

    /**
     * The time-range query parameter has no default, so timeRange is null when omitted. Its format
     * is not checked at this layer.
     */
    @GET
    @Path("applicationHealthSummary/{applicationId}")
    @Produces({ "application/json" })
    public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(
            @PathParam("applicationId") long applicationId,
            @QueryParam("time-range") String timeRange)
    throws ServerException;
    
    @GET
    @Path("buildAppTree/{applicationId}")
    @Produces({ "application/json" })
    public ConfigTreeEntry buildAppTree(@PathParam("applicationId") final long applicationId)
    throws ServerException;
    
    @GET
    @Path("buildAppTreeJavaTiersOnly/{applicationId}")
    @Produces({ "application/json" })
    public ConfigTreeEntry buildAppTreeJavaTiersOnly(@PathParam("applicationId") final long applicationId)
    throws ServerException;
    
    @GET
    @Path("buildAppTreeJavaAndDotNetTiersOnly/{applicationId}")
    @Produces({ "application/json" })
    public ConfigTreeEntry buildAppTreeJavaAndDotNetTiersOnly(@PathParam("applicationId") final long applicationId)
    throws ServerException;
    
    /**
     * The level is read back as a plain String, while setInstrumentationLevel takes an
     * InstrumentationLevel. A value written back must be text that JAX-RS can convert to that
     * type.
     */
    @GET
    @Path("instrumentationLevel/{applicationId}")
    @Produces({ "application/json" })
    public String getInstrumentationLevel(@PathParam("applicationId") final long applicationId)
    throws ServerException;

    /**
     * JAX-RS converts the path segment through the type's static valueOf or fromString method or a
     * String constructor. A segment it cannot convert yields 404 before the method runs.
     */
    @POST
    @Path("instrumentationLevel/{applicationId}/{instrumentationLevel}")
    public void setInstrumentationLevel(@PathParam("applicationId") final long applicationId, @PathParam("instrumentationLevel") final InstrumentationLevel configLevel)
    throws ServerException;

    /**
     * appId is the only input here, while the matching writer below also needs a btId and a body
     * of node ids.
     */
    @GET
    @Path("getDevModeConfig/{appId}")
    @Produces({ "application/json" })
    public DevModeConfigEntry[] getDevModeConfig(@PathParam("appId") final long appId)
    throws ServerException ;

    /**
     * nodeIds, the business transaction's dev-mode node set, is the JSON request body, and both ids
     * come from the path. Paths are case-sensitive, so clients must send "setdevModeConfig" exactly
     * as written.
     */
    @POST
    @Path("setdevModeConfig/{appId}/{btId}")
    @Consumes({"application/json"})
    public void setdevModeConfig(final long[] nodeIds, @PathParam("appId") final long appId, @PathParam("btId") final long btId)
    throws ServerException;
    
    @POST
    @Path("setErrorConfig/{appId}")
    public void setErrorConfiguration(@PathParam("appId") final long appId, final ErrorConfiguration ec)
    throws ServerException;

    /**
     * agentType is a path segment, converted the same way as the instrumentation level. The
     * CallGraphConfiguration comes from the body, so both the path and the body must be present.
     */
    @POST
    @Path("setCallGraphConfig/{appId}/{agentType}")
    public void setCallGraphConfiguration(@PathParam("appId") final long appId, @PathParam("agentType") AgentType agentType, final CallGraphConfiguration cgc)
    throws ServerException;

    /**
     * The appId path segment is the only input: there is no body and no options, and nothing is
     * returned.
     */
    @POST
    @Path("useNewAsyncTracking/{appId}")
    public void useNewAsyncTracking(@PathParam("appId") final long appId)
    throws ServerException;
}
