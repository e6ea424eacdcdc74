/*
 * JAX-RS contract under rbac/admin for reading and deleting user groups. The POST methods take
 * their list or reference from the request body, and the GET and DELETE methods take only query
 * parameters.
 */
package com.appdynamics.platform.services.rbac;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.dto.Model;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

/**
 * Administration of the user groups of the accounts.
 */
@Path("rbac/admin")
public interface RbacAdmin {

    @POST
    @Path("/userGroups/byUser")
    List<Model.UserGroup> listUserGroupsByUser(CommonModel.ObjectReference userReference);

    @POST
    @Path("/userGroups/byName")
    List<Model.UserGroup> getUserGroupsByName(
            List<com.appdynamics.platform.services.auth.dto.Model.NameAndSecurityProviderReference> userGroupNames);

    /**
     * Selects the account by its name, while both delete methods take account ids.
     */
    @GET
    @Path("/userGroups")
    List<Model.UserGroup> getAllUserGroupsForAccount(@QueryParam("accountName") String accountName);

    /**
     * JAX-RS builds each UuidEntityId from its query string. The group is identified by id, not by
     * name.
     */
    @DELETE
    @Path("/userGroups/user")
    void deleteUserFromUserGroup(@QueryParam("userId") UuidEntityId userId,
                                 @QueryParam("userGroupId") UuidEntityId userGroupId,
                                 @QueryParam("accountId") UuidEntityId accountId);

    /**
     * Deletes the user groups with the given ids from the account.
     */
    @POST
    @Path("/userGroups/delete")
    void deleteUserGroups(List<String> userGroupIds, @QueryParam("accountId") String accountId);
}
