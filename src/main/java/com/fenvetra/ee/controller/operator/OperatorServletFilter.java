/*
 * Rejects any request whose absolute URI contains "/operator" when the caller lacks the system
 * role, answering with a 403 HTML page. Other requests pass through unchanged.
 */
package com.fenvetra.ee.controller.operator;

import com.fenvetra.ee.controller.beans.UserLoginContext;

import java.net.URI;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class OperatorServletFilter implements ContainerRequestFilter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(OperatorServletFilter.class);

    @Override
    public void filter(ContainerRequestContext requestContext) {
        URI requestPath = requestContext.getUriInfo().getAbsolutePath();
        // This is a substring match on the whole absolute URI, so under this application's path
        // every request matches and the role test alone decides.
        if ((requestPath.toString().contains("/operator")) && !UserLoginContext.isSystemRole()) {
            LOGGER.warn("Rejected request to OperatorServlet from non admin user");
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN).entity(
                    "<html><body><h1>You do not have sufficient permission(s) to perform this action</h1></body></html>")
                    .build());
        }
    }

}
