/*
 * Declares a JAX-RS resource that reads and saves one application's correlation configuration as
 * JSON, keyed by the applicationId path segment.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("configuration/userExperienceAppIntegration/businessTransactionEumCorrelation")
public interface BusinessTransactionEumCorrelationUiService {
  @GET
  @Path("getConfiguration/{applicationId}")
  @Produces(MediaType.APPLICATION_JSON)
  UiBtEumCorrelationConfiguration getConfiguration(
    @PathParam("applicationId") long applicationId
  ) throws Exception;

  /**
   * Served at saveConfiguration, although the Java method is named updateConfiguration. The body
   * binds to the unannotated first parameter, and the method returns void, so the response carries
   * no body.
   */
  @POST
  @Path("saveConfiguration/{applicationId}")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  void updateConfiguration(
    UiBtEumCorrelationConfiguration uiBtEumCorrelationConfiguration,
    @PathParam("applicationId") long applicationId
  ) throws Exception;
}
