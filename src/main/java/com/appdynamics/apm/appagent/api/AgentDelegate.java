package com.appdynamics.apm.appagent.api;

/**
 * Entry point through which the controller reports its own metrics and events to the agent that
 * monitors it. The agent installs its publisher with setMetricAndEventPublisher; until then a
 * publisher that drops everything is returned.
 */
public final class AgentDelegate {

    private static volatile IMetricAndEventReporter publisher = new NoOpMetricAndEventReporter();

    private AgentDelegate() {
    }

    public static IMetricAndEventReporter getMetricAndEventPublisher() {
        return publisher;
    }

    public static void setMetricAndEventPublisher(IMetricAndEventReporter reporter) {
        publisher = (reporter == null) ? new NoOpMetricAndEventReporter() : reporter;
    }

    private static final class NoOpMetricAndEventReporter implements IMetricAndEventReporter {

        @Override
        public void publishEvent(String eventSummary, String severity, String eventType, Object details) {
        }

        @Override
        public void reportSumMetric(String name, long value) {
        }

        @Override
        public void reportSumMetric(String name, int value) {
        }

        @Override
        public void reportAverageMetric(String name, long value) {
        }

        @Override
        public void reportObservedMetric(String name, long value) {
        }

        @Override
        public void reportMetric(String name, long value, String aggregation, String timeRollup, String clusterRollup) {
        }
    }
}
