package com.appdynamics.metric.query.blitz;

public interface BlitzMetricQueryManager {
    void getLivingNodes(long accountId, int nodeRetentionPeriod);
}
