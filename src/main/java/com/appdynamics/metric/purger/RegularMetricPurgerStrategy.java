/*
 * Defines the step sequence for a regular metric purge as two static tables of step builders, one
 * used when Blitz checking is enabled and one when it is not. Each entry pairs a key, null or a
 * step name, with a lambda that builds the following step from the strategy's settings, the step
 * factory and the step just run. An entry that returns null ends the chain. With Blitz on, the
 * chain is fetch, Blitz liveness scan, then delete; with it off, it is fetch then delete.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.query.db.MetricTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegularMetricPurgerStrategy extends PurgeStrategy {
    /**
     * Both maps are static and shared by every instance. The lambdas capture nothing and read
     * per-purge values only through their purgerStrategy argument. LinkedHashMap keeps the entries
     * in chain order.
     */
    private static final Map<String, CreateStep> blitzEnabledStepsMap = new LinkedHashMap<>();
    private static final Map<String, CreateStep> blitzDisabledStepsMap = new LinkedHashMap<>();

    static {
        // The null key builds the first step, a fetch from the hourly application aggregate table
        // starting at the strategy's starting metric id with its batch size; currentStep is not
        // used here.
        blitzEnabledStepsMap.put(null, (purgerStrategy, stepFactory, currentStep) ->
                stepFactory.createFetchMetricsFromDBStep(purgerStrategy.getMetricNamePatterns()
                        , purgerStrategy.getApplicationId()
                        , purgerStrategy.getHoursStale()
                        , MetricTable.METRICDATA_HOUR_AGG_APP
                        , purgerStrategy.getStartingMetricId()
                        , purgerStrategy.isBlitzEnabled()
                        , purgerStrategy.getBatchSize()
                )
        );
        // The fetched result and the fetch step's max metric id are handed to the liveness scan,
        // whose result then feeds the delete step.
        blitzEnabledStepsMap.put("FetchMetricsFromDBStep", (purgerStrategy, stepFactory, currentStep) ->
                stepFactory.createScanBlitzForLivenessStep(currentStep.getResult()
                        , purgerStrategy.getApplicationId()
                        , purgerStrategy.getHoursStale()
                        , currentStep.getMaxMetricId())
        );
        blitzEnabledStepsMap.put("ScanBlitzForLivenessStep", (purgerStrategy, stepFactory, currentStep) ->
                stepFactory.createDeleteMetricsStep(currentStep.getResult(), currentStep.getMaxMetricId()));
        // Returning null after the delete step tells the caller the chain is finished.
        blitzEnabledStepsMap.put("DeleteMetricsStep", (purgerStrategy, stepFactory, currentStep) -> null);

        blitzDisabledStepsMap.put(null, (purgerStrategy, stepFactory, currentStep) ->
                stepFactory.createFetchMetricsFromDBStep(purgerStrategy.getMetricNamePatterns()
                        , purgerStrategy.getApplicationId()
                        , purgerStrategy.getHoursStale()
                        , MetricTable.METRICDATA_HOUR_AGG_APP
                        , purgerStrategy.getStartingMetricId()
                        , purgerStrategy.isBlitzEnabled()
                        , purgerStrategy.getBatchSize()
                )
        );
        // Without Blitz, the fetched result goes straight to deletion with no liveness scan in
        // between.
        blitzDisabledStepsMap.put("FetchMetricsFromDBStep", (purgerStrategy, stepFactory, currentStep) ->
                stepFactory.createDeleteMetricsStep(currentStep.getResult(), currentStep.getMaxMetricId()));
        blitzDisabledStepsMap.put("DeleteMetricsStep", (purgerStrategy, stepFactory, currentStep) -> null);
    }

    RegularMetricPurgerStrategy(PurgerStepFactory purgerStepFactory, String[] metricNamePatterns,
                                int hoursStale, long applicationId, long startingMetricId,
                                boolean isBlitzEnabled, int batchSize) {
        super(purgerStepFactory, metricNamePatterns, hoursStale, applicationId, startingMetricId,
                isBlitzEnabled, batchSize);
    }

    @Override
    protected Map<String, CreateStep> getBlitzEnabledStepsMap() {
        return blitzEnabledStepsMap;
    }


    @Override
    protected Map<String, CreateStep> getBlitzDisabledStepsMap() {
        return blitzDisabledStepsMap;
    }
}
