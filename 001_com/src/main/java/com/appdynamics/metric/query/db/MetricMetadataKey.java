package com.appdynamics.metric.query.db;

public class MetricMetadataKey {
}
