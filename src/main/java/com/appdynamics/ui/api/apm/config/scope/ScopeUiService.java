/*
 * Exposes one JAX-RS GET endpoint under scope that returns as JSON the tier ids for a scope in an
 * account.
 */
package com.appdynamics.ui.api.apm.config.scope;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("scope")
public interface ScopeUiService {
    @GET
    @Path("getTiersByScope/{accountId}/{scopeId}")
    @Produces({"application/json"})
    Collection<Long> getTiersByScope(@PathParam("scopeId") String scope, @PathParam("accountId") long accountId) throws ServerException;
}
