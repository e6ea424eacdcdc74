package com.appdynamics.metric.query.spi;

/**
 * Tells the metric query service which business transactions have their metric data cached.
 */
public interface BtCacheableInfo {

    /**
     * @return true when the business transaction's metric data is held in the cache
     */
    boolean isCachedBt(long btId);
}
