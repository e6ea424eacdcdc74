package com.appdynamics.metric.query;

import java.time.Instant;
import java.util.Date;

public class MetricDataTimesliceV2 {
    private Date startTime;
    private MetricValueV2 metricValue;
    private Object object;
    private Object object2;
    private Instant instant;

    public MetricDataTimesliceV2(Object object, Object object2) {
        this.object = object;
        this.object2 = object2;
    }

    public MetricDataTimesliceV2(Instant instant, Object object) {
        this.instant = instant;
        this.object = object;
    }

    public Date getStartTime() {
        return startTime;
    }

    public MetricValueV2 getMetricValue() {
        return metricValue;
    }
}
