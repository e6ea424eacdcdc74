/*
 * JAX-RS contract under path objectownership. A POST to filter takes an ObjectOwnershipFilter as
 * the request body and answers with an ObjectOwnershipSummary as JSON.
 */
package com.appdynamics.ui.api.platform.objectOwnership;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("objectownership")
@UiCodeGen
public interface ObjectOwnershipUiService {

    @POST
    @Path("filter")
    @Produces(MediaType.APPLICATION_JSON)
    ObjectOwnershipSummary getObjectsOwnedByUserSummary(final ObjectOwnershipFilter filter) throws ServerException;
}
