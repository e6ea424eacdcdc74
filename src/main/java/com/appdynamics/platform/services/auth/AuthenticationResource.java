/*
 * JAX-RS contract under the authentication path for logging in, validating and invalidating access
 * tokens, and regenerating a per-account secret key.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.exceptions.KeyStoreException;
import com.appdynamics.platform.services.auth.model.AuthenticationRequest;
import com.appdynamics.platform.services.auth.model.AuthenticationResponse;
import com.appdynamics.platform.services.auth.model.AuthenticationToken;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("authentication")
public interface AuthenticationResource {

    /**
     * POST to the base path, where the unannotated request parameter is read from the body.
     */
    @POST
    @Produces({"application/json", "application/xml"})
    AuthenticationResponse authenticate(final AuthenticationRequest req) throws KeyStoreException;

    @POST
    @Path("/validateToken")
    @Produces({"application/json", "application/xml"})
    AuthenticationToken validateAuthToken(@QueryParam("token") final String accessToken);

    /**
     * Returns nothing, so JAX-RS answers with no content, and a missing query parameter arrives as
     * null.
     */
    @POST
    @Path("/invalidateToken")
    void invalidateRevokedToken(@QueryParam("token") final String accessToken, @QueryParam("accountId") final String accountId);

    @POST
    @Path("/regenerateSecretKey")
    void regenerateOauthSecretKey(@QueryParam("accountId") final String accountId);
}
