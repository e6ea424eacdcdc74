package com.appdynamics.metric.query;

public class MetricDataV2 {
    private boolean granularity;
    private List<MetricDataTimesliceV2> dataTimeslices;
    private Long metricId;
    private boolean empty;

    public static void createMetricData(long value, Duration granularity, String name, List<MetricDataTimesliceV2> list) {
        TODO
    }

    public static void createEmptyMetricData(long value, Duration duration) {
        TODO
    }

    public boolean getGranularity() {
        return granularity;
    }

    public List<MetricDataTimesliceV2> getDataTimeslices() {
        return dataTimeslices;
    }

    public Long getMetricId() {
        return metricId;
    }

    public boolean isEmpty() {
        return empty;
    }
}
