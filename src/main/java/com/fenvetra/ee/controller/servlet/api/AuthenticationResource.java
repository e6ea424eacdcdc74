/*
 * Validates agent credentials at POST /authn/v1/validateAgent, behind a controller flag. When the
 * flag is off the endpoint answers 404. Otherwise it obtains a ValidationResource from the Guice
 * injector on each call and returns the AgentPrincipal with 200, or 401 when none comes back. Any
 * exception during lookup or validation is logged through the throttling logger and also answered
 * with 401.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.services.auth.ValidationResource;
import com.appdynamics.platform.services.auth.model.AgentPrincipal;
import com.appdynamics.platform.services.auth.model.UserValidationDto;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/authn")
public class AuthenticationResource {

    /**
     * Message id passed to the repetitive logger with each validation failure.
     */
    private static final String AUTH_ID = "ID000341";

    private static final Logger logger = LoggerFactory.getLogger(AuthenticationResource.class.getName());
    private static final RepetitiveMessageLogger repetitiveMessageLogger =
            new RepetitiveMessageLogger("authn", "auth_module", logger, 5L, 60L, 1000L);

    @POST
    @Path("/v1/validateAgent")
    @Consumes("application/json")
    @Produces("application/json")
    public Response validateAgent(UserValidationDto userValidationDto) {
        // Flags are fetched on every request rather than cached in this class.
        ControllerFlags.DTO controllerFlagsDto = ControllerFlags.getInstance();
        if (controllerFlagsDto.isAuthenticationResourceAccessible()) {
            try {
                ValidationResource validationResource =
                        GuiceEJBInjectorHolder.getInjector().getInstance(ValidationResource.class);
                AgentPrincipal agentPrincipal = validationResource.validateAgent(userValidationDto);
                if (agentPrincipal != null) {
                    return Response.ok(agentPrincipal).build();
                }
                return Response.status(Response.Status.UNAUTHORIZED).build();
            } catch (Exception e) {
                repetitiveMessageLogger.throttleWithArgumentLogWarn(AUTH_ID, "Error validating agent user", e);
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
        } else {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }
}
