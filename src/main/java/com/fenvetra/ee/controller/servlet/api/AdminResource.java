/*
 * Routes /admin/piidelete to a new PiiDeleteResource for callers whose login context has the
 * system role, and answers 403 Forbidden to everyone else.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.api.admin.piidelete.PiiDeleteResource;

import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path("/admin")
public class AdminResource {

    @Path("piidelete")
    public PiiDeleteResource piecemeal() {
        if (UserLoginContext.isSystemRole()) {
            return new PiiDeleteResource();
        }
        throw new WebApplicationException(Response.Status.FORBIDDEN);
    }

}
