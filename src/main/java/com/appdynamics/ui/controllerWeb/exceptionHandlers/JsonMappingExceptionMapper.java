/*
 * Turns a Jackson mapping failure into a 400 response whose body is the exception message. A
 * warning with a random reference code is logged first, throttled by one shared rate limiter when
 * a controller flag turns throttling on.
 */
package com.appdynamics.ui.controllerWeb.exceptionHandlers;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.util.concurrent.RateLimiter;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class JsonMappingExceptionMapper implements ExceptionMapper<JsonMappingException> {
    private static final Logger logger = Logger.getLogger(JsonMappingExceptionMapper.class.getName());

    /**
     * Static, so shared by every request: 1/60 permits per second, so about one warning a minute
     * gets through.
     */
    private static final RateLimiter loggingRateLimiter = RateLimiter.create(1.0 / 60); //1msg/min limit

    @Override
    public Response toResponse(JsonMappingException exception) {
        boolean shouldLog = true;
        if (ControllerFlags.getInstance().isJsonMappingExceptionMapperLoggingRateLimiterEnabled()) {
            // tryAcquire never waits; a denied permit only drops the log line, and the 400
            // response is still built.
            shouldLog = loggingRateLimiter.tryAcquire();
        }

        if (shouldLog) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.WARNING, refCode, exception);
        }

        return Response.status(Response.Status.BAD_REQUEST)
                .entity(exception.getMessage())
                .build();
    }
}
