/*
 * Declares a JAX-RS resource under serviceEndpoint to list, create, update and delete service
 * endpoint definitions, exchanging them as JSON DTOs. Listing is a POST whose JSON body is a
 * HierarchicalConfigKey rather than a path id. Deletion takes only the definition id from the
 * path.
 */
package com.appdynamics.ui.api.apm.config.serviceEndpoint;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("serviceEndpoint")
public interface ServiceEndpointDefinitionUiService {

    /**
     * The key arrives as a JSON body, so this lookup uses POST rather than GET.
     */
    @POST
    @Path("getAll")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    ServiceEndpointDefinition[] getServiceEndpointDefinitions(HierarchicalConfigKey namespace) throws ServerException;

    /**
     * IllegalArgumentException is unchecked, so listing it documents it without forcing callers to
     * catch it.
     */
    @POST
    @Path("create")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    ServiceEndpointDefinition createCustomServiceEndpoint(ServiceEndpointDefinition serviceEndpointDefinition) throws IllegalArgumentException, ServerException;

    @POST
    @Path("update")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    ServiceEndpointDefinition updateCustomServiceEndpoint(ServiceEndpointDefinition serviceEndpointDefinition) throws IllegalArgumentException, ServerException;

    /**
     * Uses HTTP DELETE with a long path id. The void return gives an empty response.
     */
    @DELETE
    @Path("delete/{sedId}")
    void deleteServiceEndpointDefinition(@PathParam("sedId") long serviceEndpointDefinitionId) throws ServerException;
	
}
