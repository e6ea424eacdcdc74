/*
 * Assisted-inject factory whose implementation Guice generates, with one method per purge step
 * type. The @Assisted names tell apart parameters of the same type, such as the long
 * applicationId, startingMetricId and maxMetricId, so each value reaches the matching step
 * constructor parameter.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.purger.step.DeleteMetricsStep;
import com.appdynamics.metric.purger.step.FetchMetricsFromDBStep;
import com.appdynamics.metric.purger.step.ScanBlitzForLivenessStep;
import com.appdynamics.metric.purger.step.UnregisterJmxMetricIdStep;
import com.appdynamics.metric.purger.step.VerifyMetricsFromDBStep;
import com.appdynamics.metric.query.db.MetricTable;
import com.google.inject.assistedinject.Assisted;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PurgerStepFactory {

    /**
     * Builds a chain's first step from the strategy's patterns, table, starting id and batch size;
     * the unannotated String[] and boolean are unique by type.
     */
    FetchMetricsFromDBStep createFetchMetricsFromDBStep(String[] metricNamePatterns,
                                                        @Assisted("applicationId") long applicationId,
                                                        @Assisted("hoursStale") int hoursStale,
                                                        @Assisted("table") MetricTable table,
                                                        @Assisted("startingMetricId") long startingMetricId,
                                                        boolean isBlitzEnabled,
                                                        @Assisted("batchSize") int batchSize);

    /**
     * Takes the previous step's result map and maxMetricId; hoursStale needs no name because it is
     * the only int here.
     */
    ScanBlitzForLivenessStep createScanBlitzForLivenessStep(Map<String, Collection<Long>> result,
                                                            @Assisted("applicationId") long applicationId,
                                                            int hoursStale,
                                                            @Assisted("maxMetricId") long maxMetricId);

    /**
     * Receives the result map and maxMetricId carried forward from the step before it.
     */
    DeleteMetricsStep createDeleteMetricsStep(Map<String, Collection<Long>> result, long maxMetricId);

    UnregisterJmxMetricIdStep createUnregisterJmxMetricIdStep(Map<String, Collection<Long>> result, long maxMetricId);

    /**
     * Same parameters as the fetch step, except that a list of metric ids replaces the name
     * patterns.
     */
    VerifyMetricsFromDBStep createVerifyMetricsFromDBStep(List<Long> metricIds,
                                                          @Assisted("applicationId") long applicationId,
                                                          @Assisted("hoursStale") int hoursStale,
                                                          @Assisted("table") MetricTable table,
                                                          @Assisted("startingMetricId") long startingMetricId,
                                                          boolean isBlitzEnabled,
                                                          @Assisted("batchSize") int batchSize);
}
