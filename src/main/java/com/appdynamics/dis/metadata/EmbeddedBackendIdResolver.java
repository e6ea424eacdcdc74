package com.appdynamics.dis.metadata;

import com.appdynamics.dis.failover.BackendIdResolver;

/**
 * In embedded mode, the only backend is the main one
 */
public class EmbeddedBackendIdResolver implements BackendIdResolver {

    /**
     * The child id is the parent id itself, and null gives null.
     */
    @Override
    public String parentToChildId(String parent) {
        return parent;
    }

}
