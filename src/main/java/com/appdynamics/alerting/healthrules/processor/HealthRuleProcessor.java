package com.appdynamics.alerting.healthrules.processor;

public interface HealthRuleProcessor {

    void init();

    void shutdown();

    /**
     * Evaluates every enabled health rule once, for the last complete minute.
     */
    void evaluateHealthRules();

    void enforceHealthRuleLimit();

    void reportMetrics();
}
