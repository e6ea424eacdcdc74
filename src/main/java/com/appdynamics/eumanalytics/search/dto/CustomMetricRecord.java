/*
 * One named custom metric with its client time and event id; metricValue is typed Object, so
 * readers must check its runtime type before using it.
 */
package com.appdynamics.eumanalytics.search.dto;

public class CustomMetricRecord extends Record {

    private static final long serialVersionUID = 1L;

    private Long clientTime;
    private String metricName;
    private Object metricValue;
    private String eventId;

    public Long getClientTime() {
        return clientTime;
    }

    public String getMetricName() {
        return metricName;
    }

    public Object getMetricValue() {
        return metricValue;
    }

    public String getEventId() {
        return eventId;
    }
}
