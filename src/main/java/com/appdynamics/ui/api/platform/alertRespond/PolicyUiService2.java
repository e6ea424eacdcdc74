/*
 * Declares one GET endpoint, policy2/policies/{id}, returning the PolicyTemplate array for the
 * given id as JSON.
 */
package com.appdynamics.ui.api.platform.alertRespond;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("policy2")
public interface PolicyUiService2 {
    /**
     * Although the id is a boxed Long, a path parameter is always present once the path has
     * matched.
     */
    @GET
    @Path("policies/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    PolicyTemplate[] getPolicies(@PathParam("id") Long id)
            throws ServerException;

}
