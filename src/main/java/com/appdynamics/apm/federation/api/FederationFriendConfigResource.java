/*
 * Declares the JAX-RS contract for friendships between controller accounts. It covers listing and
 * looking up friend configurations, creating an API key for federation, and creating or deleting
 * one-way and mutual friendships. Five of the seven methods return a raw Response, so the caller
 * reads status and body itself, and every method declares ServerException.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The federation friendship calls of a controller, under /controller/rest/federation; a friend
 * controller is called through these annotations (FeignFederationClient).
 */
public interface FederationFriendConfigResource {

    /**
     * The account is named by its GUID in the path, not by an account key.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/showFriends/account/{accountGuid}")
    Response exportFederationFriendsInfo(@PathParam("accountGuid") String accountGuid) throws ServerException;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/lookup/configKey/{configKey}")
    Response findFederatedFriendsConfigRecord(@PathParam("configKey") String configKey) throws ServerException;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/apikeyforfederation")
    Response createApiKeyForFederation(CreateApiKeyRequest request) throws ServerException;

    /**
     * Unlike the mutual variant, this returns a typed OneWayFriendshipResponse that is
     * deserialized from the JSON body.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/establishonewayfriendship")
    OneWayFriendshipResponse establishOneWayFriendship(OneWayFriendshipRequest request) throws ServerException;

    /**
     * Both keys travel as query parameters, and a missing one arrives as null. The boolean result
     * is carried as a JSON true or false.
     */
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/onewayfriendship")
    boolean deleteOneWayFriendship(@QueryParam("accountKey") String accountKey,
                                   @QueryParam("friendAccountKey") String friendAccountKey) throws ServerException;

    /**
     * Same query parameters as the one-way delete, but the outcome is reported only through the
     * raw Response.
     */
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/mutualfriendship")
    Response deleteMutualFriendship(@QueryParam("accountKey") String accountKey,
                                    @QueryParam("friendAccountKey") String friendAccountKey) throws ServerException;

    /**
     * Takes a JSON MutualFriendshipRequest body and reports success or failure only through the
     * Response status and entity.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/establishmutualfriendship")
    Response establishMutualFriendship(MutualFriendshipRequest request) throws ServerException;
}
