package com.appdynamics.metric.query.db;

public class MetricQueryDataCacheWriter {
    public void addAgentMetricMinute(int tsMin, MetricCollection processedPacket) {
        TODO
    }
}
