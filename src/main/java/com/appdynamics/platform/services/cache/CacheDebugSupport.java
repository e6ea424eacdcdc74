package com.appdynamics.platform.services.cache;

/**
 * A collection of methods to enable debug tooling around caches
 */
public interface CacheDebugSupport {
    boolean nuke();
    Stats getStats();
    /**
     * Deprecated; declares the same Stats return type as getStats.
     */
    @Deprecated
    Stats stats();
    void clearVerificationFailed();
    boolean isVerificationFailed();
    Exception getAnyVerificationFailure();
    boolean resetCacheStore(CacheStore<byte[]> cacheStore);
    void reportStatsToAgent();

}
