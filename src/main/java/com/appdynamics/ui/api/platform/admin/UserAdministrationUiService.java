/*
 * Declares the JAX-RS resource for user administration under userAdministrationUiService. Reads of
 * users, a user's groups and roles, and the role catalogue use GET, while every change (create,
 * update, single delete, bulk delete) uses POST under users/. Create and update both take an
 * UpdateUserOperation as JSON body and return the resulting User, and every method can throw
 * ServerException.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.Role;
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
@Path("userAdministrationUiService")
public interface UserAdministrationUiService {
    @GET
    @Path("users")
    @Produces(MediaType.APPLICATION_JSON)
    User[] getAllUsers() throws ServerException;

    @GET
    @Path("users/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    User getUser(@PathParam("id") long id) throws ServerException;

    @POST
    @Path("users/delete/{id}")
    void deleteUser(@PathParam("id") long id) throws ServerException;

    @POST
    @Path("users/delete")
    void deleteUsers(long[] ids) throws ServerException;

    @POST
    @Path("users/update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    User updateUser(UpdateUserOperation updatedUser) throws ServerException;

    @POST
    @Path("users/create")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    User createUser(UpdateUserOperation newUser) throws ServerException;

    /**
     * For GET users/groups/7 this template wins over users/{id}, because JAX-RS prefers the
     * template with more literal characters (13 against 6); a bare users/groups instead matches
     * users/{id} and fails converting groups to long.
     */
    @GET
    @Path("users/groups/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    Group[] getGroupsForUser(@PathParam("id") long id) throws ServerException;

    /**
     * Per-user roles come back as plain strings, while getAllRoles returns full Role objects.
     */
    @GET
    @Path("users/roles/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    String[] getRolesForUser(@PathParam("id") long id) throws ServerException;

    @GET
    @Path("roles")
    @Produces(MediaType.APPLICATION_JSON)
    Role[] getAllRoles() throws ServerException;
}
