/*
 * Exposes one GET endpoint under agentInstallWizard that returns AgentInstallWizardData as JSON.
 * The application id comes from the path segment after gentInstallWizardData, spelled exactly that
 * way.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("agentInstallWizard")
public interface AgentInstallWizardUiService {

    @GET
    @Path("gentInstallWizardData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    AgentInstallWizardData getAgentInstallWizardData(@PathParam("applicationId") long appId) throws ServerException;
}
