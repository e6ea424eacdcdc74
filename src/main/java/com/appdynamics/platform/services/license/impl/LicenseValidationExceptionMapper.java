package com.appdynamics.platform.services.license.impl;

import com.appdynamics.platform.services.license.LicenseValidationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers a licence module that is not valid (the licence services behind the AIP (MDS) servlet
 * refuse it) with 403 and the exception message as plain text.
 */
@Provider
public class LicenseValidationExceptionMapper implements ExceptionMapper<LicenseValidationException> {

    @Override
    public Response toResponse(LicenseValidationException exception) {
        return Response.status(Response.Status.FORBIDDEN).entity(exception.getMessage())
                .type(MediaType.TEXT_PLAIN_TYPE).build();
    }
}
