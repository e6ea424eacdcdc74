package com.appdynamics.ui.api.analytics.adql;

import com.appdynamics.ui.api.analytics.adql.request.ADQLValidationRequest;
import com.appdynamics.ui.api.analytics.adql.response.ADQLValidationResponse;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * REST service for ADQL query tooling; every method here reads and writes JSON under the
 * adqlUiService path.
 */
@UiCodeGen
@Path( "adqlUiService" )
@Consumes( MediaType.APPLICATION_JSON )
@Produces ( MediaType.APPLICATION_JSON )
public interface AdqlUiService {
    // Checks the request's query string and answers either valid or invalid with the error
    // position and message.
    @POST
    @Path( "validateQuery" )
    ADQLValidationResponse validateQuery( ADQLValidationRequest request );

    /**
     * Gets a list of additional ADQL functions users can use.
     * @return List of additional function names
     * @throws ServerException Any error thrown
     */
    @GET
    @Path( "getAdditionalAdqlFunctions" )
    List<String> getAdditionalAdqlFunctions() throws ServerException;
}
