/*
 * Maps a no-data-found exception to a 500 JSON response whose ServerExceptionData holds the
 * message and false, then is flagged as no data found.
 */
package com.appdynamics.ui.controllerWeb.exceptionHandlers;

import com.appdynamics.ui.controllerWeb.dto.ServerExceptionData;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NoDataFoundExceptionMapper implements ExceptionMapper<NoDataFoundException> {

    @Override
    public Response toResponse(NoDataFoundException exception) {
        ServerExceptionData serverExceptionData = new ServerExceptionData(exception.getMessage(), false);
        // The status stays 500 as for other failures, so this body flag is what sets this case
        // apart for the client.
        serverExceptionData.setNoDataFound(true);
        return Response.status(500).entity(serverExceptionData).type(MediaType.APPLICATION_JSON).build();
    }
}
