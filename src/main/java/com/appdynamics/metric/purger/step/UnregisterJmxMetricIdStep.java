/*
 * Takes the metric ids that an earlier purge step stored under "_metric_ids_" and has the purger
 * metric id cache unregister them as JMX metrics. It then reports timing metrics for the step. The
 * step always reports success, so it does not stop a purge pipeline whether or not any ids
 * arrived.
 */
package com.appdynamics.metric.purger.step;

import com.appdynamics.purger.PurgerMetricIdCache;
import com.appdynamics.purger.PurgerMetricPathHelper;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class UnregisterJmxMetricIdStep extends PurgerStep {
  public static final String UNIQUE_TYPE_ID = "UnregisterJmxMetricIdStep";

  private final PurgerMetricIdCache purgerMetricIdCache;

  @Inject
  UnregisterJmxMetricIdStep(PurgerMetricIdCache purgerMetricIdCache,
                            @Assisted Map<String, Collection<Long>> previousStepResultMap,
                            @Assisted long maxMetricId) {
    super(previousStepResultMap, maxMetricId);
    this.purgerMetricIdCache = purgerMetricIdCache;
  }

  @Override
  public String getUniqueTypeId() {
    return UNIQUE_TYPE_ID;
  }

  @Override
  public boolean processStep() {
    final long startTime = System.currentTimeMillis();
    // The key must match the one the producing step writes; VerifyMetricsFromDBStep stores its
    // batch under this same "_metric_ids_" key.
    Collection<Long> previousStepMetricIds = getPreviousStepResultMap().get("_metric_ids_");
    // A null or empty collection skips the cache call, but timing is still reported below.
    if (!CollectionUtils.isEmpty(previousStepMetricIds)) {
      // Copying into a HashSet drops duplicates before the cache sees them, e.g. [5, 5, 7] is
      // passed as {5, 7}.
      purgerMetricIdCache.unregisterJmxMetricIds(new HashSet<>(previousStepMetricIds));
    }
    reportMetrics(startTime);
    // Returns true even when there was nothing to unregister.
    return true;
  }

  private void reportMetrics(final long startTime) {
    PurgerMetricPathHelper.reportARTCPMAndEPMMetrics(
            PurgerMetricPathHelper.PurgerType.JMX_METRIC, startTime, getName(), 0);
  }
}
