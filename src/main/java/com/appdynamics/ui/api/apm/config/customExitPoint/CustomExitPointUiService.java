/*
 * Declares a JAX-RS resource under customExitPoint for listing, creating, updating and deleting
 * custom exit point definitions, plus one lookup of backend match point config IDs for an
 * application. Reads come either from a configuration key posted as a JSON body or from a tier ID
 * in the path. Writes take a definition, or an array of IDs, as a JSON body. Every operation
 * declares ServerException.
 */
package com.appdynamics.ui.api.apm.config.customExitPoint;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("customExitPoint")
@UiCodeGen
public interface CustomExitPointUiService {
    /**
     * Uses POST because the configuration key travels as the request body, not in the path.
     */
    @POST
    @Path("getAllCustomExitPoints")
    @Produces(MediaType.APPLICATION_JSON)
    CustomExitPointDefinition[] getAllCustomExitPointDefinitions(UiHierarchicalConfigKey configKey) throws ServerException;

    @GET
    @Path("getCustomExitPoints/{tierId}/{checkAncestors}")
    @Produces(MediaType.APPLICATION_JSON)
    CustomExitPointDefinition[] getCustomExitPointDefinition(@PathParam("tierId") long  tierId, @PathParam("checkAncestors") boolean checkAncestors) throws ServerException;

    @POST
    @Path("deleteCustomExitPoints")
    @Consumes(MediaType.APPLICATION_JSON)
    void deleteCustomExitPointDefinitions(long[] idArray ) throws ServerException;

    /**
     * Create and update each take the definition as the JSON body and answer with a definition as
     * JSON.
     */
    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    CustomExitPointDefinition createCustomExitPointDefinition(CustomExitPointDefinition definition) throws ServerException;

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    CustomExitPointDefinition updateCustomExitPointDefinition(CustomExitPointDefinition definition) throws ServerException;


    @GET
    @Path("get/summaryForBackendMatchPointConfig/{applicationId}/{checkOverride}")
    @Produces(MediaType.APPLICATION_JSON)
    List<Long> getAllSummaryBackendMatchPointConfigsUnderApplication(@PathParam("applicationId") long applicationId, @PathParam("checkOverride") boolean checkOverride) throws ServerException;

}
