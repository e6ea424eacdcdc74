package com.appdynamics.metric.query.db;

/**
 * Kinds of the per-entity metric maps kept by the metric query data cache.
 */
public final class CacheMetaData {

    private CacheMetaData() {
    }

    /** What a map records about a metric. */
    public enum MapType {
        /** Metrics whose data is kept in the cache. */
        CACHED_METRICS
    }

    /** What the keys of a map refer to. */
    public enum Type {
        METRIC
    }
}
