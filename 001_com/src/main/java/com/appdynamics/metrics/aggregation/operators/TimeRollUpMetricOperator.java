package com.appdynamics.metrics.aggregation.operators;

public class TimeRollUpMetricOperator {
}
