package com.appdynamics.eum.dis.core.metric;

public class MetricIngestionModule {
}
