/*
 * Defines JSON endpoints under "accountRoleAdministrationUiService" to list, fetch, create, update
 * and delete account roles, and to link roles with users and groups by id. Single-role reads and
 * membership changes carry the role id in the URL path. Bulk deletes and the user or group id
 * lists travel as JSON bodies. The methods returning long[] give the member ids of one role.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("accountRoleAdministrationUiService")
public interface AccountRoleAdministrationUiService {

    @Path("accountRoleSummaries")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AccountRole[] getAllAccountRoleSummaries() throws ServerException;

    @Path("accountRoles/{id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AccountRole getAccountRoleById(@PathParam("id") long id) throws ServerException;

    @Path("accountRoles/create")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public AccountRole createAccountRole(AccountRole accountRole) throws ServerException;

    @Path("accountRoles/update")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public AccountRole updateAccountRole(AccountRole accountRole) throws ServerException;

    /**
     * The ids to delete arrive as a JSON array body, so one call can remove several roles.
     */
    @Path("accountRoles/delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteAccountRoles(long[] accountRoleIds) throws ServerException;

    /**
     * Returns the ids of users linked to the role in the path as a JSON array of numbers.
     * getGroupIdsForAccountRole does the same for groups.
     */
    @GET
    @Path("accountRoles/usersIds/{accountRoleId}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] getUserIdsForAccountRole(@PathParam("accountRoleId") long accountRoleId) throws ServerException;

    @GET
    @Path("accountRoles/groupIds/{accountRoleId}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] getGroupIdsForAccountRole(@PathParam("accountRoleId") long accountRoleId) throws ServerException;

    /**
     * The role id comes from the path and the user ids from the JSON body.
     * removeAccountRoleFromUsers and the two group methods split their inputs the same way.
     */
    @POST
    @Path("accountRoles/{accountRoleId}/addUsers")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addAccountRoleToUsers(@PathParam("accountRoleId") long accountRoleId, long[] userIds) throws ServerException;

    @POST
    @Path("accountRoles/{accountRoleId}/removeUsers")
    @Consumes(MediaType.APPLICATION_JSON)
    public void removeAccountRoleFromUsers(@PathParam("accountRoleId") long accountRoleId, long[] userIds) throws ServerException;

    @POST
    @Path("accountRoles/{accountRoleId}/addGroups")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addAccountRoleToGroups(@PathParam("accountRoleId") long accountRoleId, long[] groupIds) throws ServerException;

    @POST
    @Path("accountRoles/{accountRoleId}/removeGroups")
    @Consumes(MediaType.APPLICATION_JSON)
    public void removeAccountRoleFromGroups(@PathParam("accountRoleId") long accountRoleId, long[] groupIds) throws ServerException;
}
