/*
 * Renames one ADD, identified by the path id, to the name sent as the plain-text body. Checks run
 * in a fixed order: the caller's role (403), then a non-empty name (400). After that the manager
 * is called, any ServerException becomes a 500, and success returns an empty 200.
 */
package com.fenvetra.ee.controller.servlet.rest.appagent;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.sun.jersey.spi.resource.Singleton;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path("/v1/eum/adds/{addId}")
@ManagedBean
@Singleton
public class ADDUpdateResource extends Registration {
	
	@EJB
	private IApplicationDiagnosticDataManagerInternal 	aDDMgr;
	
	@PUT
	@Consumes("text/plain")
	public Response updateADD(@PathParam("addId") long addId, String addName)
	{
		// The role check runs first, so an unauthorized caller gets 403 even when the body is
		// empty.
		if (!UserLoginContext.isAgentUser() && !UserLoginContext.isSystemRole()) {
			throw new WebApplicationException(Response.Status.FORBIDDEN);
		}
		// Only null and zero length are rejected, so a body of spaces such as "  " is accepted and
		// stored as the name.
		if (null == addName || addName.isEmpty()) {
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("ADD name cannot be null or empty").build());
		}
		
		try {
			aDDMgr.setApplicationDiagnosticDataNameNoAuth(addId, addName);
		} catch (ServerException se) {
			throw new WebApplicationException(se, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		
		return Response.ok().build();
	}

}
