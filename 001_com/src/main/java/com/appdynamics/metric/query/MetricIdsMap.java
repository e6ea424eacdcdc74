package com.appdynamics.metric.query;

public class MetricIdsMap<T> {

}
