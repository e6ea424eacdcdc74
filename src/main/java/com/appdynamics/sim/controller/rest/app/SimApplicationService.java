/*
 * Declares a JAX-RS contract at /v2/user/app with three JSON GET operations that return the
 * application itself, its node list and its tier list.
 */
package com.appdynamics.sim.controller.rest.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude = true)
@Path(SimApplicationService.PATH)
public interface SimApplicationService {

    String PATH = "/v2/user/app";
    /**
     * Joined to PATH, this gives /v2/user/app/nodes; TIERS_PATH likewise gives /v2/user/app/tiers.
     */
    String NODES_PATH = "/nodes";
    String TIERS_PATH = "/tiers";

    /**
     * With no method-level path, this answers the bare PATH.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    SimApplication get();

    @VisibleForTesting
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path(NODES_PATH)
    List<SimNode> getNodes();

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path(TIERS_PATH)
    List<SimTier> getTiers();
}
