/*
 * Exposes unresolved backends as a JAX-RS sub-resource scoped by an optional application id, with
 * one GET for the listing and one for stale backends under stalebackends. Both handlers pass the
 * Optional itself to RestApiUtils, so the choice of scope for an absent id happens there, and both
 * answer 200 with the built message.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class UnresolvedBackendResource extends Resource
{
    private Optional<Long> _appId;
    
    public UnresolvedBackendResource(Optional<Long> appId) {
        _appId = appId;
    }
     
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", 
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri, @Context IApplicationComponentManager compMgr) {
        
        RestAPI.UnresolvedBackends.Builder builder = RestApiUtils.createUnresolvedBackendsByAppBuilder(compMgr, 
                                                        _appId, uri.getAbsolutePathBuilder());
        
        return Response.ok(builder.build()).build();
    }
    
    @GET @Path(URLContextPath.STALE_BACKENDS)
    @Produces({"application/vnd.appd.cntrl+json;v=1", 
    	"application/vnd.appd.cntrl+xml;v=1",
    	"application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getStaleBackends(@Context IApplicationComponentManager appCompMgr){
        
        // Takes no UriInfo, unlike get, so this response is built from the manager and the scope
        // alone.
        RestAPI.UnresolvedBackends.Builder builder = RestApiUtils.createStaleUnresolvedBackends(appCompMgr, _appId);
        
		return Response.ok(builder.build()).build();
    }    
}
