package com.appdynamics.sdk;

/**
 * Agent used when no monitoring agent is present: every report is dropped.
 */
public class NullADAppAgent implements ADAppAgent {

    @Override
    public void reportCountMetric(String name, int value) {
        // no agent to report to
    }

    @Override
    public void reportAverageMetric(String name, long value) {
        // no agent to report to
    }

    @Override
    public void reportCountMetric(String name, long value) {
        // no agent to report to
    }

    @Override
    public void reportObservedMetric(String name, long value) {
        // no agent to report to
    }
}
