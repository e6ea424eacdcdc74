/*
 * Declares a JAX-RS resource under the path webAnalyzeUiService with two JSON endpoints. One looks
 * up a single browser record by application id and client GUID. The other takes a histogram query
 * in the request body and returns histogram data. Both may throw ServerException.
 */
package com.appdynamics.ui.api.eum.web.browserRecords;

import com.appdynamics.ui.api.eum.common.EUMHistogramData;
import com.appdynamics.ui.api.eum.common.EUMHistogramQuery;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("webAnalyzeUiService")
public interface WebAnalyzeUiService {
    /**
     * GET request whose two path segments bind to applicationId and clientGuid; the result is
     * serialized as JSON.
     */
    @GET
    @Path("getBrowserRecordDetails/{applicationId}/{clientGuid}")
    @Produces("application/json")
    EUMBrowserRecordDetails getBrowserRecordDetails(@PathParam("applicationId") long applicationId, @PathParam("clientGuid") String clientGuid) throws ServerException;

    /**
     * POST request whose JSON body is read into the EUMHistogramQuery parameter.
     */
    @POST
    @Path("getEndUserResponseTimeDistribution")
    @Produces("application/json")
    @Consumes("application/json")
    EUMHistogramData getEndUserResponseTimeDistribution(EUMHistogramQuery histogramQuery) throws ServerException;


}
