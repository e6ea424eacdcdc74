/*
 * Declares a JAX-RS resource under /v2/user/config for per-account configuration values. One POST
 * endpoint refreshes a cache. Three endpoints share the /configuration path and are told apart by
 * HTTP method: GET reads, POST writes and DELETE removes a value.
 */
package com.appdynamics.sim.controller.rest.config;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.google.common.base.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path(SimAdminConfigService.PATH)
public interface SimAdminConfigService {

    final String PATH = "/v2/user/config";

    @POST
    @Path("/cache")
    void refreshCache();

    @GET
    @Path("/configuration")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    Optional<String> getConfigValue(@DefaultValue("") @QueryParam("configKey") String configKey);

    @POST
    @Path("/configuration")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    void updateConfigValue(PerAccountConfigDto configDto);

    @DELETE
    @Path("/configuration")
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    void deleteConfigValue(@DefaultValue("") @QueryParam("configKey") String configKey);
}
