package com.appdynamics.platform.services.entitygraph.api.query;

/**
 * The traversals of the entity graph: the paths from an entity to the entities related to it,
 * that the entity graph service answers queries with.
 */
public interface Traversals {
}
