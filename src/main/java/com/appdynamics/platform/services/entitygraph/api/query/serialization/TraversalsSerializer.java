package com.appdynamics.platform.services.entitygraph.api.query.serialization;

/**
 * Writes and reads the Traversals of an entity graph query in the form the entity graph service
 * exchanges them.
 */
public interface TraversalsSerializer {
}
