/*
 * Exposes LDAP directory lookups as POST endpoints under ldapAdministrationUiService, each taking
 * a query object as request body and returning a JSON result; testquery reuses the user result
 * type. None declares @Consumes, so the body media type is not limited here.
 */
package com.appdynamics.ui.api.platform.admin.ldap;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LdapGroupResult;
import com.fenvetra.ee.controller.api.dto.LdapUserResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("ldapAdministrationUiService")
public interface LdapAdministrationUiService {

    @POST
    @Path("users/ldapquery")
    @Produces(MediaType.APPLICATION_JSON)
    LdapUserResult getLdapUsers(LdapUserUiQuery query ) throws ServerException;

    @POST
    @Path("groups/ldapquery")
    @Produces(MediaType.APPLICATION_JSON)
    LdapGroupResult getLdapGroups(LdapGroupUiQuery query ) throws ServerException;

    @POST
    @Path("ldap/testquery")
    @Produces(MediaType.APPLICATION_JSON)
    LdapUserResult testLdapQuery(TestLdapUiQuery query ) throws ServerException;
}
