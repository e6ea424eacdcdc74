/*
 * Turns any exception raised while handling a JAX-RS request into an HTTP response by wrapping it
 * in a RestException with a status and an error code. A RestException's own response is returned
 * unchanged, a WebApplicationException keeps its status, JSON processing errors become 400 and
 * anything else becomes 500. The supplier is read on each call, and its current value goes to
 * every RestException created here.
 */
package com.appdynamics.voltron.rest.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Supplier;

import java.beans.ConstructorProperties;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(onConstructor=@__(@ConstructorProperties("includeExceptionSupplier")))
@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception> {
    private final Supplier<Boolean> includeExceptionSupplier;

    @Override
    public final Response toResponse(Exception exception) {
        if (exception instanceof RestException) {
            // It already carries a prepared response, so the supplier is not consulted.
            return ((RestException) exception).getResponse();
        } else if (exception instanceof WebApplicationException) {
            WebApplicationException webExc = (WebApplicationException) exception;
            Response response = webExc.getResponse();
            String msg = exception.getMessage();
            // A non-empty message is kept; a null or empty one falls back to the entity's toString
            // when there is an entity; otherwise a null message becomes "Unknown error", and an
            // empty one with no entity stays empty.
            if ((msg == null || msg.length() == 0) && response.getEntity() != null) {
                msg = response.getEntity().toString();
            } else if (msg == null) {
                msg = "Unknown error";
            }
            // The original status is kept: a NotFoundException gives a 404 RestException coded
            // UNKNOWN_WEB_EXCEPTION.
            RestException restException = new RestException(webExc.getResponse().getStatus(),
                    "UNKNOWN_WEB_EXCEPTION", msg, exception, includeExceptionSupplier.get());
            return restException.getResponse();
        } else {
            // Jackson's parse and mapping failures extend JsonProcessingException, so malformed
            // request bodies end up here as 400 BAD_JSON.
            if (exception instanceof JsonProcessingException) {
                RestException restException = new RestException(
                        Response.Status.BAD_REQUEST.getStatusCode(),
                        "BAD_JSON",
                        "The request could not be understood by the server due to malformed syntax. The client SHOULD NOT repeat the request without modifications.",
                        exception, includeExceptionSupplier.get());
                return restException.getResponse();
            } else {

                // Every other exception type gets the same 500 status and fixed message, whatever
                // its own message says.
                RestException restException = new RestException(
                        Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                        "INTERNAL_ERROR",
                        "An unexpected error occurred",
                        exception, includeExceptionSupplier.get());
                return restException.getResponse();
            }
        }
    }
}
