package com.appdynamics.alerting.healthrules.processor;

public interface HealthRuleProcessor {

    void init();

    void shutdown();

    void enforceHealthRuleLimit();

    void reportMetrics();
}
