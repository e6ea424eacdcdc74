/*
 * Maps a ServerException to an HTTP response. An IllegalOperationException becomes a 403 with its
 * message, and any other is logged under a random reference code and returned as a 500 carrying a
 * RestAPI.Error.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.servlet.api.RestApiUtils;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringUtils;

@Provider
public class ServerExceptionMapper implements ExceptionMapper<ServerException> {

    private static Logger logger = Logger.getLogger(ServerExceptionMapper.class
            .getName());

    @Override
    public Response toResponse(ServerException exception) {
        // Checked first, so these skip logging and get no reference code.
        if (exception instanceof IllegalOperationException) {
            return Response.status(Response.Status.FORBIDDEN)
                    .entity(exception.getMessage()).build();
        }

        // A null or empty message becomes "", so an exception built with no message still passes a
        // non-null message to the error.
        String message = StringUtils.defaultIfEmpty(exception.getMessage(), "");
        String refCode = UUID.randomUUID().toString();
        logger.log(Level.WARNING, refCode, exception);

        // Uses the fixed code "svr-1" and the reference code just logged, which ties the response
        // to its log entry.
        RestAPI.Error error = RestApiUtils.createErrorBuilder("svr-1", message,
                refCode);
        return Response.serverError().entity(error).build();
    }

}
