/*
 * Maps an unauthorized-access exception to a 500 JSON response, not a 401 or 403. The body holds
 * the message, true and the cause, and is flagged as unauthorized access.
 */
package com.appdynamics.ui.controllerWeb.exceptionHandlers;

import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class UnauthorizedAccessExceptionMapper implements ExceptionMapper<UnauthorizedAccessException> {

	@Override
	public Response toResponse(UnauthorizedAccessException exception) {
		ServerExceptionData serverExceptionData = new ServerExceptionData(exception.getMessage(), true, exception.getCause());
		// With the same 500 status as the other handlers, only this body flag marks the failure as
		// an authorization one.
		serverExceptionData.setUnauthorizedAccess(true);
		return Response.status(500).entity(serverExceptionData).type(MediaType.APPLICATION_JSON).build();
	}

}
