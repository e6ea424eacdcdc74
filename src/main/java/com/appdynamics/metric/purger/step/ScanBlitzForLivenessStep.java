/*
 * Narrows the previous step's METRIC_IDS to the ids the metric activity tracker reports as stale,
 * at the application level, for the configured hours. The narrowed set replaces METRIC_IDS.
 * maxMetricId is passed through unchanged from the constructor. The step always returns true and
 * reports its timing with zero errors, along with the number of stale ids.
 */
package com.appdynamics.metric.purger.step;

import com.appdynamics.platform.libraries.metricactivity.api.MetricActivityTracker;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.purger.PurgerMetricPathHelper;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This step keeps only those of the previously selected metrics that the metric activity tracker reports as stale
 * for the given number of hours.
 */
public class ScanBlitzForLivenessStep extends PurgerStep {

  public static final String UNIQUE_TYPE_ID = "ScanBlitzForLivenessStep";

  private final MetricActivityTracker<Long, Long> metricActivityTracker;
  private final int hoursStale;
  private final long applicationId;

  @Inject
  ScanBlitzForLivenessStep(MetricActivityTracker<Long, Long> metricActivityTracker,
                           @Assisted Map<String, Collection<Long>> previousStepResultMap,
                           @Assisted("applicationId") long applicationId,
                           @Assisted int hoursStale,
                           @Assisted("maxMetricId") long maxMetricId) {
    super(previousStepResultMap, maxMetricId);
    this.hoursStale = hoursStale;
    this.applicationId = applicationId;
    this.metricActivityTracker = metricActivityTracker;
  }

  @Override
  public boolean processStep() {
    long startTime = System.currentTimeMillis();
    // The previous result must contain METRIC_IDS; a missing key gives null, and the HashSet
    // constructor then throws NullPointerException.
    Set<Long> staleMetrics = metricActivityTracker.getStaleMetrics(MetricActivityTracker.EntityType.APPLICATION, applicationId,
            new HashSet<>(getPreviousStepResultMap().get(METRIC_IDS)), hoursStale);
    // Overwriting the inherited METRIC_IDS means the delete step sees only the stale subset.
    setResultForKey(METRIC_IDS, staleMetrics);
    reportMetrics(startTime, staleMetrics.size());
    return true;
  }

  @Override
  public String getUniqueTypeId() {
    return UNIQUE_TYPE_ID;
  }

  private void reportMetrics(long startTime, int staleMetrics) {
    PurgerMetricPathHelper.reportARTCPMAndEPMMetrics(PurgerMetricPathHelper.PurgerType.JMX_METRIC, startTime,
        getName(), 0);
    AgentReportingHelper.reportCountMetric(PurgerMetricPathHelper
            .buildMetricPath(PurgerMetricPathHelper.PurgerType.JMX_METRIC, getName(), PurgerMetricPathHelper.MetricType.METRIC_SELECTED),
        staleMetrics);
  }
}
