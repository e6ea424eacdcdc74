package com.appdynamics.metric.query;

public class MetricUpdateStrategy {
}
