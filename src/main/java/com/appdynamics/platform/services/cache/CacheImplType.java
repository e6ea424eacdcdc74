package com.appdynamics.platform.services.cache;

/**
 * Where cached values are kept: only in the local memory, or also in the shared cache store.
 */
public enum CacheImplType {
    INMEMORY,
    REDISBACKED
}
