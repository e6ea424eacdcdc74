/*
 * Base for purge steps. Each step receives the previous step's result map, whose entries it copies
 * into its own result, and a max metric id. Subclasses run processStep, store their output with
 * setResultForKey, and may record an exception. A strategy passes getResult and getMaxMetricId of
 * one step into the next.
 */
package com.appdynamics.metric.purger.step;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Metric purging is implemented as a sequence of steps created by a {@link com.appdynamics.metric.purger.PurgeStrategy}.
 */
public abstract class PurgerStep {
  public static final String METRIC_IDS = "_metric_ids_";

  protected Exception exception;
  /**
   * Package-private and not final, so a step such as FetchMetricsFromDBStep can move it forward
   * while it reads rows.
   */
  long maxMetricId;
  private final Map<String, Collection<Long>> previousStepResultMap;
  private Map<String, Collection<Long>> currentStepResultMap = new HashMap<>();

  PurgerStep(Map<String, Collection<Long>> previousStepResultMap, long maxMetricId) {
    this.previousStepResultMap = previousStepResultMap;
    if (previousStepResultMap != null) {
      // Copying the previous entries lets keys a step does not overwrite carry on to the next
      // step.
      currentStepResultMap.putAll(previousStepResultMap);
    }
    this.maxMetricId = maxMetricId;
  }

  public Map<String, Collection<Long>> getPreviousStepResultMap() {
    return Collections.unmodifiableMap(previousStepResultMap);
  }

  public void setResultForKey(String key, Collection<Long> result) {
    // The stored value is an unmodifiable view of the caller's collection, so later changes made
    // through the caller's own reference still show through.
    currentStepResultMap.put(key, Collections.unmodifiableCollection(result));
  }

  public Map<String, Collection<Long>> getResult() {
    return Collections.unmodifiableMap(currentStepResultMap);
  }

  public long getMaxMetricId() {
    return maxMetricId;
  }

  public Exception getException() {
    return exception;
  }

  public abstract boolean processStep() throws ServerException;

  public String getName() {
    return this.getClass().getSimpleName();
  }

  public abstract String getUniqueTypeId();
}
