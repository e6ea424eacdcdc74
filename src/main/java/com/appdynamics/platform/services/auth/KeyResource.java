/*
 * Declares the JAX-RS contract, under "keys", for reading an account's OAuth private key and
 * regenerating its OAuth keys, selected by an accountId query parameter. Both calls may throw
 * KeyStoreException.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * The OAuth signing keys of the accounts.
 */
@Path("keys")
public interface KeyResource {

    @GET
    @Path("/oauth/private")
    String getOAuthPrivateKey(@QueryParam("accountId") String accountId) throws KeyStoreException;

    @POST
    @Path("/oauth/regenerate")
    void regenerateOAuthKeys(@QueryParam("accountId") String accountId) throws KeyStoreException;
}
