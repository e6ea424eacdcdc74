/*
 * Serves as the entry point under /rbac/v1. It refuses construction while the RBAC REST flag is
 * off and otherwise routes roles, users and groups to their own resource classes. Each locator
 * hands back a new instance.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import javax.ws.rs.Path;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

/**
 * Top Level Rbac Resource <p/>
 *
 */
@Path("/rbac/v1")
public class RbacResource extends Resource {

    /**
     * With the flag off, every request under this path fails with 503 before any locator runs.
     */
    public RbacResource() throws ServiceUnavailableException {
    	if (!ControllerFlags.getInstance().isMdsRbacRestApiEnabled()) {
    		throw new ServiceUnavailableException("Rbac Rest Api is currently not available");
    	}
        // The keys match the locator paths below; _subresources is inherited.
        _subresources.put("roles", RolesResource.class);
        _subresources.put("users", RbacUsersResource.class);
        _subresources.put("groups", GroupsResource.class);
    }

    /*
     * Return resource for interacting with the roles sub resource.
     */
    @Path("roles")
    public RolesResource getRoleResource(@Context IAccountManager accountManager,
                                         @Context SecurityContext ctx) throws ServerException {
    	return new RolesResource();
    }

    /*
     * Return resource for interacting with the users sub resource.
     */
    @Path("users")
    public RbacUsersResource getUserResource(@Context IAccountManager accountManager,
                                             @Context SecurityContext ctx) throws ServerException {
    	return new RbacUsersResource();
    }

    /*
    * Return resource for interacting with the groups sub resource.
    */
    @Path("groups")
    public GroupsResource getGroupResource(@Context IAccountManager accountManager,
                                           @Context SecurityContext ctx) throws ServerException {
        return new GroupsResource();
    }
}
