package com.appdynamics.metrics;

public class BaseMetricValue {
}
