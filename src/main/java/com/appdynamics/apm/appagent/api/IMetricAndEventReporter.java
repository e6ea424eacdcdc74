package com.appdynamics.apm.appagent.api;

public interface IMetricAndEventReporter {

    void publishEvent(String eventSummary, String string, String string2, Object value);

    void reportSumMetric(String string, long arg);

    void reportSumMetric(String string, int arg);

    void reportAverageMetric(String string, long arg);

    void reportObservedMetric(String name, long value);

    void reportMetric(String string, long arg, String string2, String string3, String string4);
}
