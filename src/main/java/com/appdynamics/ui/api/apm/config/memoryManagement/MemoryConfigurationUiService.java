/*
 * Declares a JAX-RS resource under config/memoryManagement/memoryConfiguration with list, get,
 * create, update and delete calls for two configuration kinds, instance trackers and custom
 * caches, plus two conversions of method-invocation match conditions. Lists are fetched by tierId,
 * while single records are fetched and deleted by configId, both taken from the URL path and bound
 * as long. Request and response bodies are JSON mapped onto the shared Ui* types. Every method
 * declares throws Exception, so any failure, checked or not, propagates to the JAX-RS runtime.
 */
package com.appdynamics.ui.api.apm.config.memoryManagement;

import com.appdynamics.ui.api.apm.config.shared.UiCustomCacheConfiguration;
import com.appdynamics.ui.api.apm.config.shared.UiInstanceTrackerConfiguration;
import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataMatchCondition;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("config/memoryManagement/memoryConfiguration")
@UiCodeGen
@TSCodeGen(exclude = true)
public interface MemoryConfigurationUiService {

    /**
     * The tierId path segment must parse as a long for the call to bind; the result is an array of
     * every instance tracker configuration returned for that tier.
     */
    @GET
    @Path("getAllInstanceTrackerConfigurations/{tierId}")
    @Produces({"application/json"})
    UiInstanceTrackerConfiguration[] getAllInstanceTrackerConfigurations(@PathParam("tierId") long tierId) throws Exception;

    @GET
    @Path("getInstanceTrackerConfiguration/{configId}")
    @Produces({"application/json"})
    UiInstanceTrackerConfiguration getInstanceTrackerConfiguration(@PathParam("configId") long configId) throws Exception;

    /**
     * The JSON body is mapped onto the public fields of UiInstanceTrackerConfiguration, and the
     * returned object is sent back as JSON.
     */
    @POST
    @Path("createInstanceTrackerConfiguration")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    UiInstanceTrackerConfiguration createInstanceTrackerConfiguration(UiInstanceTrackerConfiguration instanceTrackerConfiguration) throws Exception;

    @POST
    @Path("updateInstanceTrackerConfiguration")
    @Consumes({"application/json"})
    UiInstanceTrackerConfiguration updateInstanceTrackerConfiguration(UiInstanceTrackerConfiguration instanceTrackerConfiguration) throws Exception;

    /**
     * Deletion is bound to HTTP GET with the id in the path. Because the return type is void, the
     * response has no body even though JSON is declared.
     */
    @GET
    @Path("deleteInstanceTrackerConfiguration/{configId}")
    @Produces({"application/json"})
    void deleteInstanceTrackerConfiguration(@PathParam("configId") long configId) throws Exception;

    /**
     * Same shape as the instance tracker list: a long tierId from the path, and an array of custom
     * cache configurations as JSON.
     */
    @GET
    @Path("getAllCustomCacheConfigurations/{tierId}")
    @Produces({"application/json"})
    UiCustomCacheConfiguration[] getAllCustomCacheConfigurations(@PathParam("tierId") long tierId) throws Exception;

    @GET
    @Path("getCustomCacheConfiguration/{configId}")
    @Produces({"application/json"})
    UiCustomCacheConfiguration getCustomCacheConfiguration(@PathParam("configId") long configId) throws Exception;

    /**
     * The nested cacheObject, method lists and elementCountMethod of the body are mapped from JSON
     * along with the top-level fields.
     */
    @POST
    @Path("createCustomCacheConfiguration")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    UiCustomCacheConfiguration createCustomCacheConfiguration(UiCustomCacheConfiguration customCacheConfiguration) throws Exception;

    @POST
    @Path("updateCustomCacheConfiguration")
    @Consumes({"application/json"})
    UiCustomCacheConfiguration updateCustomCacheConfiguration(UiCustomCacheConfiguration customCacheConfiguration) throws Exception;

    /**
     * Like the instance tracker delete, this uses GET and returns no body.
     */
    @GET
    @Path("deleteCustomCacheConfiguration/{configId}")
    @Produces("application/json")
    void deleteCustomCacheConfiguration(@PathParam("configId") long configId) throws Exception;

    /**
     * Takes a JSON list of UI match conditions and returns them as an array of the controller DTO
     * type.
     */
    @POST
    @Path("convertUiMidmcsToMidmcs")
    @Consumes({"application/json"})
    //TODO What should this be annotated with?
    com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition[]
            convertUiMidmcsToMidmcs(List<UiMethodInvocationDataMatchCondition> uiMethodInvocationDataMatchConditions)
            throws Exception;

	/**
	 * Does the reverse of convertUiMidmcsToMidmcs: it takes an array of the DTO type and returns a
	 * list of UI conditions.
	 */
	@POST
    @Path("convertMidmcsToUiMidmcs")
    @Consumes({"application/json"})
    //TODO What should this be annotated with?
    List<UiMethodInvocationDataMatchCondition>
            convertMidmcsToUiMidmcs(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition[] methodInvocationDataMatchConditions)
            throws Exception;
}
