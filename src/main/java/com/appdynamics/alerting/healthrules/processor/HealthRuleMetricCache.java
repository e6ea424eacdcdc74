/*
 * Declares one operation, removing the metrics with the given ids.
 */
package com.appdynamics.alerting.healthrules.processor;

import java.util.Set;

public interface HealthRuleMetricCache {

    void removeMetrics(Set<Long> metricIds);
}
