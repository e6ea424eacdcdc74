package com.appdynamics.eum.dis.core.metric.task;

public class MetricIngestionTask {
}
