/*
 * Declares a JAX-RS resource for one application's JavaScript agent injection settings. It fetches
 * and updates the full configuration, and it fetches business transaction data used to choose
 * auto-injection targets. Every method keys on the applicationId path segment and exchanges JSON.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude = true)
@Path("configuration/userExperienceAppIntegration/jsAgentInjectionConfigUiService")
public interface JsAgentInjectionConfigUiService {

    @GET
    @Path("getConfiguration/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    UiJsAgentInjectionConfig getConfiguration(@PathParam("applicationId") long applicationId) throws Exception;

    /**
     * Unlike the correlation service's save, this returns a UiJsAgentInjectionConfig, so the
     * caller gets a configuration back in the response.
     */
    @POST
    @Path("updateConfiguration/{applicationId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    UiJsAgentInjectionConfig updateConfiguration(
        UiJsAgentInjectionConfig uiJsAgentInjectionConfig,
        @PathParam("applicationId") long applicationId
    ) throws Exception;

    /**
     * Returns just the selector data, the same type as the autoInjectBtSelectorData field of the
     * full configuration.
     */
    @GET
    @Path("getAutoInjectBtSelectorData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    UiSimpleBtSelectorData getAutoInjectBtSelectorData(
        @PathParam("applicationId") long applicationId
    ) throws Exception;

    /**
     * Returns a plain JSON array of transactions, the same element type as allBtsForApp in the
     * full configuration.
     */
    @GET
    @Path("getBtListForApp/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    List<UiSimpleBusinessTransaction> getBtListForApp(
      @PathParam("applicationId") long applicationId
    ) throws Exception;

}
