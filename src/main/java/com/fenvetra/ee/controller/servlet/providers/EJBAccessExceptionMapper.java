/*
 * Turns an EJBAccessException into a 403 Forbidden response and logs it under a fresh random
 * reference code.
 */
package com.fenvetra.ee.controller.servlet.providers;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBAccessException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Exception mapper for EJBAccessExceptions, which are thrown when the caller has insufficient rights
 */
@Provider
public class EJBAccessExceptionMapper implements ExceptionMapper<EJBAccessException> {

	private static Logger logger = Logger.getLogger(EJBAccessExceptionMapper.class.getName());

	@Override
	public Response toResponse(EJBAccessException exception) {
		// A new UUID on each call lets this log entry be told apart from others. The code goes to
		// the log only, not into the response.
		String refCode = UUID.randomUUID().toString();
		logger.log(Level.WARNING, refCode, exception);
		// The response body is the exception's own message, with no reference code or error
		// wrapper.
		return Response.status(Response.Status.FORBIDDEN)
				.entity(exception.getMessage())
				.build();
	}

}
