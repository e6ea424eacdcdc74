package com.appdynamics.platform.services.config.agent.resource;

import appdynamics.pb.Config;

import java.util.Optional;
import java.util.UUID;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

/**
 * Backend config rules as the agents of a tier receive them.
 */
@Path("agent/backendConfigRules")
public interface AgentBackendConfigRuleResource {

    /**
     * The auto discovery backend configs of the tier, or empty when none changed since the given
     * modification time.
     */
    @GET
    @Path("tier/{tierId}")
    Optional<Config.AutoDiscoveryBackendConfigsHolder> getRulesByTierIdIfChanged(@PathParam("tierId") UUID tierId,
                                                                               @QueryParam("accountId") UUID accountId,
                                                                               @QueryParam("lastModifiedTimestamp") long lastModifiedTimestamp);
}
