package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.model.AgentPrincipal;
import com.appdynamics.platform.services.auth.model.UserValidationDto;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Validates the credentials agents present.
 */
@Path("validation")
public interface ValidationResource {

    /**
     * The principal of the credentials, or null when they are not valid.
     */
    @POST
    @Path("/agent")
    @Produces("application/json")
    AgentPrincipal validateAgent(UserValidationDto userValidationDto);
}
