/*
 * Declares a two-step JAX-RS exchange for tier health on a flow map. A POST opens a fetching
 * session and returns its id as a String. The caller then passes that id to getHealthData to read
 * a FederatedTierHealthResponse, so the start call must come first.
 */
package com.appdynamics.ui.api.apm.component;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.federation.FederatedTierHealthResponse;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("componentFlowmapHealthUiService")
@UiCodeGen
public interface ComponentFlowmapHealthUiService {

    /**
     * The JSON body maps Long keys to lists of Long tier ids; the time range travels as an
     * unparsed String query parameter.
     */
    @POST
    @Path("startAsyncFetchingSession")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    String startAsyncFetchingSession(Map<Long, List<Long>> tierIdsToRequest, @QueryParam("time-range") String timeRange) throws ServerException;

    /**
     * The path segment must be a session id returned by startAsyncFetchingSession.
     */
    @GET
    @Path("getHealthData/{sessionId}")
    @Produces(MediaType.APPLICATION_JSON)
    FederatedTierHealthResponse getHealthData(@PathParam("sessionId") String id) throws ServerException;


}
