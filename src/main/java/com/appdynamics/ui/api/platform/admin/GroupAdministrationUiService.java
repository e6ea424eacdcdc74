/*
 * Defines JSON endpoints under "groupAdministrationUiService" to list groups in full or summary
 * form, read one group and its members, create, update and delete groups, and set group
 * membership. Single-group calls take the group id from the URL path. Member lists and delete
 * lists arrive as JSON bodies.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("groupAdministrationUiService")
public interface GroupAdministrationUiService {

    @Path("groups")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Group[] getAllGroups() throws ServerException;

    @Path("groupSummaries")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Group[] getAllGroupSummaries() throws ServerException;

    @Path("groups/users/{groupId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public User[] getUsersForGroup(@PathParam("groupId") long groupId) throws ServerException;

    /**
     * Returns member ids as numbers, whereas getUsersForGroup at "groups/users/{groupId}" returns
     * User objects.
     */
    @Path("groups/userids/{groupId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public long[] getUserIdsForGroup(@PathParam("groupId") long groupId) throws ServerException;

    @Path("group/{groupId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Group getGroupById(@PathParam("groupId") long groupId) throws ServerException;

    /**
     * Takes the group id from the path and the user ids from the JSON body.
     */
    @Path("groups/{groupId}/members")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public void setGroupMembership(@PathParam("groupId") long groupId, long[] userIds) throws ServerException;

    @Path("groups/create")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Group createGroup(Group group) throws ServerException;

    @Path("groups/update")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Group updateGroup(Group group) throws ServerException;

    /**
     * Despite the singular name, the parameter is an array, so one call may delete several groups.
     */
    @Path("groups/delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteGroup(long[] groupId) throws ServerException;

}
