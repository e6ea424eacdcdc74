package com.appdynamics.platform.services.entitygraph.api;

import javax.ws.rs.Path;

/**
 * The graph of the relationships between entities, served by the entity graph service.
 */
@Path("entitygraph")
public interface EntityGraphResource {
}
