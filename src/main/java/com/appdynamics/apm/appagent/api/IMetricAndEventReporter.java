/*
 * Sink for the controller's own events and metrics; AgentDelegate hands out one that drops every
 * call until an agent installs its own. Sum, average and observed shortcuts sit beside
 * reportMetric, which takes the aggregation and both rollups as strings.
 */
package com.appdynamics.apm.appagent.api;

public interface IMetricAndEventReporter {

    void publishEvent(String eventSummary, String severity, String eventType, Object details);

    /**
     * Overloaded for long and int, so a call with an int literal resolves to the int version.
     */
    void reportSumMetric(String name, long value);

    void reportSumMetric(String name, int value);

    void reportAverageMetric(String name, long value);

    void reportObservedMetric(String name, long value);

    void reportMetric(String name, long value, String aggregation, String timeRollup, String clusterRollup);
}
