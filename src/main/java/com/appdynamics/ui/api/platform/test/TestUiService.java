/*
 * JAX-RS endpoints under path test, each a GET driven only by query parameters. Two take app, tier
 * and node counts and return ids, and one takes an application id and returns a string.
 */
package com.appdynamics.ui.api.platform.test;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("test")
public interface TestUiService {

    @GET
    @Path("createApplication")
    long createApplication(
        @QueryParam("name") String appName,
        @QueryParam("num-tiers") int numTiers,
        @QueryParam("num-nodes") int numNodes
    ) throws ServerException;

    @GET
    @Path("createApplications")
    long[] createApplications(
        @QueryParam("num-apps") int numApps,
        @QueryParam("num-tiers") int numTiers,
        @QueryParam("num-nodes") int numNodes
    ) throws ServerException;

    @GET
    @Path("createTestEvents")
    String generateTestEvents(@QueryParam("appId") long appId);
}
