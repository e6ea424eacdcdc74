/*
 * Declares two GET routes under mdsUiService. One returns a list of MdsAccount entries. The other
 * returns MDS id strings for an application and node pair given as query parameters. Both declare
 * ServerException.
 */
package com.appdynamics.ui.api.platform.mds;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("mdsUiService")
public interface MdsUiService {
    @GET
    @Path("getAllMdsAccounts")
    @Produces(MediaType.APPLICATION_JSON)
    List<MdsAccount> getAllMdsAccounts() throws ServerException;

    /**
     * Both ids are primitive longs, so an omitted query parameter arrives as 0 rather than null.
     */
    @GET
    @Path("applicationAndNodeMdsIds")
    @Produces(MediaType.APPLICATION_JSON)
    List<String> getApplicationAndNodeMdsIds(
            @QueryParam("applicationId") long applicationId,
            @QueryParam("nodeId") long nodeId) throws ServerException;
}
