/*
 * Exposes a JAX-RS GET that returns each backend type's identifying property names.
 */
package com.appdynamics.platform.services.config.resource;

import java.util.Collection;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("BackendConfigIdentifyingProperties")
public interface BackendConfigPropertiesResource {
    @GET
    Map<String, Collection<String>> get();
}
