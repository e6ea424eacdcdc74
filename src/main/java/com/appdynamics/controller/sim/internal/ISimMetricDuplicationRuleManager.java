/*
 * Declares a per-account check of whether a metric path needs duplication, plus creation of
 * default rules.
 */
package com.appdynamics.controller.sim.internal;

public interface ISimMetricDuplicationRuleManager {

    boolean isDuplicationRequired(long simAccountId, String metricPath);

    void createDefaultDuplicationRules(long simAccountId);
}
