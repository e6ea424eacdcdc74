/*
 * Maps a ServerException to a 500 JSON response whose ServerExceptionData holds only the exception
 * message, with none of the extra flags the other handlers in this package set.
 */
package com.appdynamics.ui.controllerWeb.exceptionHandlers;

import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ServerExceptionMapper implements ExceptionMapper<ServerException> {

	public Response toResponse(ServerException exception) {
		ServerExceptionData serverExceptionData = new ServerExceptionData(exception.getMessage());
		// The explicit JSON type sets the Content-Type header and so picks the writer used to
		// serialize the DTO.
		return Response.status(500).entity(serverExceptionData).type(MediaType.APPLICATION_JSON).build();
	}
}
