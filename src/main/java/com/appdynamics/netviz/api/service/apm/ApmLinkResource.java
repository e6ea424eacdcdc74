/*
 * Declares one GET endpoint at apmlink/networklinks that lists the network links between a source
 * and a destination APM entity, each given in the query as an id and a type string.
 */
package com.appdynamics.netviz.api.service.apm;

import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("apmlink/networklinks")
@Produces(MediaType.APPLICATION_JSON)
public interface ApmLinkResource {

    /**
     * No defaults are declared, so any absent parameter reaches the method as null.
     */
    @GET
    public List<NetworkLinkWrapper> getNetworkLinks(@QueryParam("sourceId") Long sourceId,
                                            @QueryParam("sourceType") String sourceType,
                                            @QueryParam("destinationId") Long destinationId,
                                            @QueryParam("destinationType") String destinationType) throws ServerException;
}
