package com.appdynamics.metric.query;

public class CalcFrequencyBean {
    public MetricDataFrequency calcFrequency(TimeRange timeRange) {
        TODO
    }
}
