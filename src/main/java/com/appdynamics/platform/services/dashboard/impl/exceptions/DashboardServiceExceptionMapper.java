package com.appdynamics.platform.services.dashboard.impl.exceptions;

import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InvalidArgumentException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Turns the server exceptions thrown by the dashboard services behind the AIP (MDS) servlet into
 * HTTP responses with a status that matches the kind of failure. The body is the exception
 * message as plain text. Failures that are not the caller's fault (500) are logged with a
 * reference code, which is also returned so that a client report can be traced to the log entry.
 */
@Provider
public class DashboardServiceExceptionMapper implements ExceptionMapper<ServerException> {

    private static final Logger logger = Logger.getLogger(DashboardServiceExceptionMapper.class.getName());

    @Override
    public Response toResponse(ServerException exception) {
        Response.Status status = statusOf(exception);
        String message = exception.getMessage() == null ? "" : exception.getMessage();
        if (status == Response.Status.INTERNAL_SERVER_ERROR) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.WARNING, "Dashboard service failure, reference " + refCode, exception);
            message = message.isEmpty() ? "Reference: " + refCode : message + " (reference: " + refCode + ")";
        } else {
            logger.log(Level.FINE, "Dashboard service request rejected with " + status, exception);
        }
        return Response.status(status).entity(message).type(MediaType.TEXT_PLAIN_TYPE).build();
    }

    /**
     * Maps an exception to its HTTP status. Kept separate so the mapping can be checked on its own.
     */
    static Response.Status statusOf(ServerException exception) {
        if (exception instanceof ObjectNotFoundException) {
            return Response.Status.NOT_FOUND;
        }
        if (exception instanceof ObjectAlreadyExistsException || exception instanceof IllegalObjectStateException) {
            return Response.Status.CONFLICT;
        }
        if (exception instanceof InvalidArgumentException) {
            return Response.Status.BAD_REQUEST;
        }
        if (exception instanceof UnauthorizedAccessException) {
            return Response.Status.UNAUTHORIZED;
        }
        if (exception instanceof PermissionException || exception instanceof IllegalOperationException) {
            return Response.Status.FORBIDDEN;
        }
        return Response.Status.INTERNAL_SERVER_ERROR;
    }
}
