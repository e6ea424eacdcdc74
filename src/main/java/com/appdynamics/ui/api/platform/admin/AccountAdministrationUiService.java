/*
 * Exposes two JSON GET endpoints under "accountAdministrationUiService": one returns the current
 * account's details and the other an account's security provider type.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("accountAdministrationUiService")
public interface AccountAdministrationUiService {

    @Path("currentAccountDetails")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Account getCurrentAccountDetails() throws ServerException;


    /**
     * The account name carries no parameter annotation, so JAX-RS binds it as the request entity
     * rather than from the URL.
     */
    @Path("getSecurityProviderForAccount")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public SecurityProviderType getSecurityProviderForAccount(String accountName) throws ServerException;

}
