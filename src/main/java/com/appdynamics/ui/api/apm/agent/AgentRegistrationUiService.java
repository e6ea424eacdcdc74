/*
 * Declares three POST endpoints under agent/requestRegistration/ that request agent
 * re-registration. They are scoped by application, tier or node. Each takes a JSON array of ids
 * for its scope, returns nothing and may throw ServerException.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("agent/requestRegistration/")
public interface AgentRegistrationUiService {

    @POST
    @Path("applications")
    @Consumes(MediaType.APPLICATION_JSON)
    void requestAgentReregistrationForApplications(long[] applicationIds) throws ServerException;

    @POST
    @Path("tiers")
    @Consumes(MediaType.APPLICATION_JSON)
    void requestAgentReregistrationForTiers(long[] tierIds) throws ServerException;

    @POST
    @Path("nodes")
    @Consumes(MediaType.APPLICATION_JSON)
    void requestAgentReregistrationForNodes(long[] nodeIds) throws ServerException;

}
