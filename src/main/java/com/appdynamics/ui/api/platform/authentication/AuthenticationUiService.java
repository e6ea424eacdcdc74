/*
 * Declares one GET endpoint, authentication/logoutUrl, returning the logout URL as a plain-text
 * string rather than JSON.
 */
package com.appdynamics.ui.api.platform.authentication;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("authentication")
public interface AuthenticationUiService {

    @GET
    @Path("logoutUrl")
    @Produces(MediaType.TEXT_PLAIN)
    String getLogoutUrl() throws ServerException;

}
