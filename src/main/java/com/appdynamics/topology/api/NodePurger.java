package com.appdynamics.topology.api;

/**
 * Interface for purging stale nodes.
 *
 */
public interface NodePurger
{
    /**
     * The method that performs the work of purging stale nodes.
     *
     * @return The number of nodes that were processed.
     */
    int purgeStaleNodes();
}
