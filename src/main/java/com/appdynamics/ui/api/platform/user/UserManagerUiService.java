/*
 * JAX-RS contract under path userManager with a single POST, updateUser. It takes an
 * UpdateUserRequest as a JSON body and returns the resulting User as JSON.
 */
package com.appdynamics.ui.api.platform.user;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("userManager")
@UiCodeGen
public interface UserManagerUiService {

    @POST
    @Path("updateUser")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    User updateCurrentUser(UpdateUserRequest user) throws ServerException;

}
