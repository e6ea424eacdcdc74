package com.appdynamics.platform.services.cache;

/**
 * Top level namespace of the keys a cache writes to its store.
 */
public enum CacheKeyspace {
    CONTROLLER_METADATA("cm"),
    MDS_ENTITY("me");

    private final String prefix;

    CacheKeyspace(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}
