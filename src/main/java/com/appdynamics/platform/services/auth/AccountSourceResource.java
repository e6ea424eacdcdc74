/*
 * Empty JAX-RS interface that only maps the path segment source.
 */
package com.appdynamics.platform.services.auth;

import javax.ws.rs.Path;

@Path("source")
public interface AccountSourceResource {
}
