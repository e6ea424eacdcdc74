/*
 * Serves tier listings as a JAX-RS sub-resource bound to an optional application id given at
 * construction. The plain GET lists the application's tiers. The {tierId} GET returns one tier
 * after validateTier looks it up. The stale-tiers GET lists stale tiers for the whole account or
 * for one application, depending on whether the id is present. Lookup failures from the manager
 * become a 500 whose error entity carries a random reference code that is also logged, so a client
 * report can be matched to its log entry; an unknown tier gives 404.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class TiersResource extends Resource 
{
    private static Logger logger = Logger.getLogger(NodeOperationsResource.class.getName());
    /**
     * An absent value means account scope, and only getStaleTiers handles that case; get requires
     * the id to be present, since Guava's Optional.get throws IllegalStateException when it is
     * absent.
     */
    private Optional<Long> _appId;
    
    public TiersResource(Optional<Long> appId) {
        _appId = appId;
    }
        
    @GET
    @Produces({"application/vnd.appd.cntrl+json;v=1", 
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response get(@Context UriInfo uri, @Context IApplicationComponentManager compMgr) 
    {
        RestAPI.Tiers.Builder tiersBuilder = RestApiUtils.createTiersBuilder(compMgr, 
                                                                              _appId.get().longValue(), 
                                                                              uri.getAbsolutePathBuilder());
        return Response.ok(tiersBuilder.build()).build();
    }
    
    @GET @Path("{tierId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", 
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getTierById(@PathParam("tierId") long tierId, @Context UriInfo uri, 
                                @Context IApplicationComponentManager compMgr) 
    {
        // Throws WebApplicationException with 404 or 500 instead of returning null, so the rest of
        // this method always has a tier.
        ApplicationComponent tier = validateTier(compMgr, tierId);
        
        String operationsUri = uri.getAbsolutePathBuilder().path(URLContextPath.OPERATIONS).build().toString();
        RestAPI.Link.newBuilder()
            .setHref(operationsUri)
            .setName(URLContextPath.OPERATIONS);
        
        RestAPI.Tier restTier = RestApiUtils.createTierBuilder(tier).build();
        
        return Response.ok(restTier).build();
    }       

    @GET @Path(URLContextPath.STALE_TIERS)
    @Produces({"application/vnd.appd.cntrl+json;v=1", 
        "application/vnd.appd.cntrl+xml;v=1",
        "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getStaleTiers(@Context IApplicationComponentManager appCompMgr)
    { 		   
        RestAPI.Tiers.Builder tiersBuilder = RestAPI.Tiers.newBuilder();
                               
        try{
            ApplicationComponent[] applicationComponents = null;
            // With no application id the lookup widens to every stale tier of the account.
            if(!_appId.isPresent()){
                applicationComponents = appCompMgr.getStaleTiersForAccount();
            }
            else{
            	applicationComponents = appCompMgr.getStaleTiersForApplication(_appId.get().longValue());    
            }
        	
        	// A null or empty result falls through to an empty but valid Tiers message returned
        	// with 200.
        	if(applicationComponents != null && applicationComponents.length > 0){
        		for(ApplicationComponent applicationComponent : applicationComponents){
        			tiersBuilder.addTiers(RestApiUtils.createTierBuilder(applicationComponent));
        		}
        	}
        }catch (ServerException e) {
        	// The same random UUID goes into the SEVERE log entry and the error body, linking the
        	// two.
        	String refCode = UUID.randomUUID().toString();
        	logger.log(Level.SEVERE, refCode, e);
        	return Response.serverError().
                   entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build();
        }
        return Response.ok(tiersBuilder.build()).build();
    }
    
    private ApplicationComponent validateTier(IApplicationComponentManager compMgr, long tierId) 
    {
        try {        	
            ApplicationComponent tier = compMgr.getApplicationComponentById(tierId);
            if (null == tier) {
                // unknown tier
                throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
            }
            
            return tier;
        } catch (ServerException e) {
        	String refCode = UUID.randomUUID().toString();
        	logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().
                    entity(RestApiUtils.createErrorBuilder("svr-1", e.getMessage(), refCode)).build());            
        }
    }
}
