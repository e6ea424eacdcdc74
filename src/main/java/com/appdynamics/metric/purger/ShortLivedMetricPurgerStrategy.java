/*
 * Builds the chains of purge steps for short-lived metrics and chooses one of four chains when
 * asked. Each chain is a map from the unique type id of the step that just ran to a CreateStep
 * lambda that builds the next step. The lambda reads the strategy's settings and the finished
 * step's result map and max metric id. The first step sits under the null key, and an entry whose
 * lambda returns null ends the chain. With Blitz the chain is fetch or verify, then liveness scan,
 * then delete; without Blitz the liveness scan is left out. The maps are static, filled once in
 * the static initializer and shared by every instance.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.purger.step.DeleteMetricsStep;
import com.appdynamics.metric.purger.step.FetchMetricsFromDBStep;
import com.appdynamics.metric.purger.step.ScanBlitzForLivenessStep;
import com.appdynamics.metric.query.db.MetricTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance of this class represents strategy to purge short-lived metrics.
 */
public class ShortLivedMetricPurgerStrategy extends PurgeStrategy {

  /**
   * LinkedHashMap is used because it accepts the null key that marks the first step, and it keeps
   * entries in chain order.
   */
  private static final Map<String, CreateStep> blitzEnabledPatternsStepsMap = new LinkedHashMap<>();
  private static final Map<String, CreateStep> blitzDisabledPatternsStepsMap = new LinkedHashMap<>();
  /**
   * The two ids maps serve a strategy given explicit metric ids; the two patterns maps serve one
   * given only name patterns.
   */
  private static final Map<String, CreateStep> blitzEnabledIdsStepsMap = new LinkedHashMap<>();
  private static final Map<String, CreateStep> blitzDisabledIdsStepsMap = new LinkedHashMap<>();

  /**
   * Package-private, so outside this package instances come from
   * ShortLivedMetricPurgerStrategyBuilder.
   */
  ShortLivedMetricPurgerStrategy(final PurgerStepFactory purgerStepFactory,
                                 final String[] metricNamePatterns,
                                 final List<Long> metrics,
                                 final int hoursStale,
                                 final long applicationId,
                                 final long startingMetricId,
                                 final boolean isBlitzEnabled,
                                 final int batchSize) {
    super(purgerStepFactory, metricNamePatterns, metrics, hoursStale, applicationId, startingMetricId, isBlitzEnabled, batchSize);
  }

  static {
    // The first step ignores currentStep, which has no value yet, and selects one batch from the
    // ten-minute application aggregate table, beginning at the strategy's starting metric id.
    blitzEnabledPatternsStepsMap.put(
            null,
            (strategy, factory, currentStep) ->
                    factory.createFetchMetricsFromDBStep(
                            strategy.getMetricNamePatterns(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            MetricTable.METRICDATA_TEN_MIN_AGG_APP,
                            strategy.getStartingMetricId(),
                            strategy.isBlitzEnabled(),
                            strategy.getBatchSize())
    );
    // The fetch step's result map and its max metric id, the last id it read, go to the liveness
    // scan, so only that batch is checked.
    blitzEnabledPatternsStepsMap.put(
            FetchMetricsFromDBStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) ->
                    factory.createScanBlitzForLivenessStep(
                            currentStep.getResult(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            currentStep.getMaxMetricId())
    );
    // The ids the liveness scan kept under METRIC_IDS become the delete step's input.
    blitzEnabledPatternsStepsMap.put(
            ScanBlitzForLivenessStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) ->
                    factory.createDeleteMetricsStep(
                            currentStep.getResult(),
                            currentStep.getMaxMetricId())
    );
    // Delete is the last step, and returning null here ends the chain.
    blitzEnabledPatternsStepsMap.put(
            DeleteMetricsStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) -> null
    );

    // With explicit ids the chain starts by verifying the given metric list instead of matching
    // name patterns.
    blitzEnabledIdsStepsMap.put(
            null,
            (strategy, factory, currentStep) ->
                    factory.createVerifyMetricsFromDBStep(
                            strategy.getMetrics(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            MetricTable.METRICDATA_TEN_MIN_AGG_APP,
                            strategy.getStartingMetricId(),
                            strategy.isBlitzEnabled(),
                            strategy.getBatchSize())
    );
    // This key is a literal rather than a constant, and it has to equal the id the verify step
    // reports for the chain to reach the liveness scan.
    blitzEnabledIdsStepsMap.put(
            "VerifyMetricsFromDBStep",
            (strategy, factory, currentStep) ->
                    factory.createScanBlitzForLivenessStep(
                            currentStep.getResult(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            currentStep.getMaxMetricId())
    );
    blitzEnabledIdsStepsMap.put(
            ScanBlitzForLivenessStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) ->
                    factory.createDeleteMetricsStep(
                            currentStep.getResult(),
                            currentStep.getMaxMetricId())
    );
    blitzEnabledIdsStepsMap.put(
            DeleteMetricsStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) -> null
    );

    blitzDisabledPatternsStepsMap.put(
            null,
            (strategy, factory, currentStep) ->
                    factory.createFetchMetricsFromDBStep(
                            strategy.getMetricNamePatterns(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            MetricTable.METRICDATA_TEN_MIN_AGG_APP,
                            strategy.getStartingMetricId(),
                            strategy.isBlitzEnabled(),
                            strategy.getBatchSize())
    );
    // Without Blitz the fetched ids are deleted directly, so staleness is decided only by the
    // hoursStale condition given to the fetch query.
    blitzDisabledPatternsStepsMap.put(
            FetchMetricsFromDBStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) ->
                    factory.createDeleteMetricsStep(
                            currentStep.getResult(),
                            currentStep.getMaxMetricId())
    );
    blitzDisabledPatternsStepsMap.put(
            DeleteMetricsStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) -> null
    );

    blitzDisabledIdsStepsMap.put(
            null,
            (strategy, factory, currentStep) ->
                    factory.createVerifyMetricsFromDBStep(
                            strategy.getMetrics(),
                            strategy.getApplicationId(),
                            strategy.getHoursStale(),
                            MetricTable.METRICDATA_TEN_MIN_AGG_APP,
                            strategy.getStartingMetricId(),
                            strategy.isBlitzEnabled(),
                            strategy.getBatchSize())
    );
    // As in the patterns chain, the verified ids go straight to deletion when Blitz is off.
    blitzDisabledIdsStepsMap.put(
            "VerifyMetricsFromDBStep",
            (strategy, factory, currentStep) ->
                    factory.createDeleteMetricsStep(
                            currentStep.getResult(),
                            currentStep.getMaxMetricId())
    );
    blitzDisabledIdsStepsMap.put(
            DeleteMetricsStep.UNIQUE_TYPE_ID,
            (strategy, factory, currentStep) -> null
    );
  }

  /**
   * Any non-empty id list selects the ids chain; for example, metrics [42, 43] start with the
   * verify step, while an empty list falls back to name patterns.
   */
  @Override
  protected Map<String, CreateStep> getBlitzEnabledStepsMap() {
    if (!getMetrics().isEmpty()) {
      return blitzEnabledIdsStepsMap;
    }
    return blitzEnabledPatternsStepsMap;
  }

  /**
   * The same ids-or-patterns choice is made for the chains without Blitz.
   */
  @Override
  protected Map<String, CreateStep> getBlitzDisabledStepsMap() {
    if (!getMetrics().isEmpty()) {
      return blitzDisabledIdsStepsMap;
    }
    return blitzDisabledPatternsStepsMap;
  }

}
