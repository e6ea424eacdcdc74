package com.appdynamics.metric.query.db;

public class MySqlMetricQueryTask {
    public static void createInstance(int taskPos, DataSourceProvider shardConn, EntityType etype, long[] partialEntityIds, SortedSet<Long>[] partialMetricIds, TimeRangeSpecifier timeRangeSpecifier, int granularityMins, boolean rollupDataPoints, Duration timeoutValue) {
        TODO
    }
}
