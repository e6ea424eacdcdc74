/*
 * Drives stale-metric purging application by application. For each application, every strategy
 * builder is configured and rebuilt in a loop, once per batch. Each built strategy yields a chain
 * of steps that run in order until one fails or the chain ends. The last step's maxMetricId
 * becomes the next batch's start, and the size of its _metric_ids_ entry adds to the returned
 * count. Builders are mutable and shared, so their settings change with each application and
 * batch.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.purger.step.PurgerStep;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.util.MetricRetentionTimeHandler;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Purges stale metrics of applications using the configured purge strategies.
 */
@Singleton
public class MetricPurgerManager {

    private static final Logger logger = LoggerFactory.getLogger(MetricPurgerManager.class);
    /**
     * Warnings from strategy lookup and failed steps go through this rate-limited logger tagged
     * with the METRIC_PURGER marker.
     */
    private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(
        MetricPurgerManager.class.getName(), 10, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METRIC_PURGER});
    /**
     * Batch size given to every strategy through setBatchSize; being static and volatile, all
     * instances read the latest value across threads.
     */
    private static volatile int staleMetricPurgerMetricBucketLimit = 1000;

    @Inject
    protected IApplicationManagerInternal applicationManager;

    @Inject
    protected IConfigurationManagerInternal configManager;

    @Inject
    private Set<IStaleMetricExpressionsToPurge> staleMetricExpressionsToPurgeCollection;

    @Inject
    private IMetadataCache entityCache;

    @Inject
    private IAccountManagerInternal accountManagerInternal;

    @Inject
    private MetricRetentionTimeHandler metricRetentionTimeHandler;

    /**
     * Sums purged metrics over every application, asking the providers for fresh builders per
     * application so configuration flag changes apply between applications.
     */
    public int purgeStaleMetricsForAllApplications() throws ServerException {
        Collection<Long> allApplicationIds = applicationManager.getAllApplicationIds();
        int totalNumberOfPurgedMetrics = 0;
        for (long applicationId : allApplicationIds) {
            int daysStale = metricRetentionTimeHandler.getMetricRetentionDaysByAppId(applicationId);

            // Skip applications without a positive retention period.
            if(daysStale <=0 ) {
                continue;
            }

            // Retention days become hours, so 30 days is 720; the non-null id limits
            // purgeStaleMetrics to this one application.
            totalNumberOfPurgedMetrics += purgeStaleMetrics(applicationId,
                                                            daysStale * 24,
                                                            getAllPurgeStrategies());
        }
        return totalNumberOfPurgedMetrics;
    }

    /**
     * @param appId                    - per app purge if non-null, if null all apps are purged.
     * @param hoursStale               - number of hours after which a metric is considered stale
     * @param metricPurgerStrategies   - list of MetricPurgerStrategyBuilders to be used for metric purging
     * @return number of purged metrics
     */
    public int purgeStaleMetrics(Long appId, int hoursStale, List<MetricPurgerStrategyBuilder> metricPurgerStrategies) throws ServerException {

        // A non-null appId purges only that application and returns its count directly.
        if (appId!= null) {
            logger.trace("ID000342 Deleting stale metrics for app {}", appId);
            return deleteMetrics(metricPurgerStrategies, appId, hoursStale);
        }

        // With a null appId every application shares the same hoursStale, unlike
        // purgeStaleMetricsForAllApplications, which reads each application's retention.
        int metricsDeletedCount = 0;
        for (Long applicationId : applicationManager.getAllApplicationIds()) {
            logger.trace("ID000342 Deleting stale metrics for app {}", applicationId);
            metricsDeletedCount += deleteMetrics(metricPurgerStrategies, applicationId, hoursStale);
        }
        logger.trace("ID000342 Deleted {} stale metrics for all apps", metricsDeletedCount);
        return metricsDeletedCount;
    }


    /**
     * Collects a builder from each provider that offers one; a provider that throws is logged and
     * skipped so the others still contribute.
     */
    @VisibleForTesting
    List<MetricPurgerStrategyBuilder> getAllPurgeStrategies() {
        ImmutableList.Builder<MetricPurgerStrategyBuilder> staleMetricPurgeStrategiesBuilder = ImmutableList.builder();
        for (IStaleMetricExpressionsToPurge staleMetricExpressionsToPurge : staleMetricExpressionsToPurgeCollection) {
            try {
                Optional<MetricPurgerStrategyBuilder> purgerStrategyBuilder = staleMetricExpressionsToPurge.getMetricPurgerStrategy();
                purgerStrategyBuilder.ifPresent(staleMetricPurgeStrategiesBuilder::add);
            } catch (Exception e) {
                repetitiveLogger.warn("ID000342 Failed to get stale metric expressions to purge. " + staleMetricExpressionsToPurge + "Error: " + e.getMessage());
            }
        }

        return staleMetricPurgeStrategiesBuilder.build();
    }

    @VisibleForTesting
    int getStaleMetricPurgerMetricBucketLimit() {
        return staleMetricPurgerMetricBucketLimit;
    }

    //visible for tests
    @VisibleForTesting
    void setStaleMetricExpressionsToPurgeCollection(Set<IStaleMetricExpressionsToPurge> staleMetricExpressionsToPurgeCollection) {
        this.staleMetricExpressionsToPurgeCollection = staleMetricExpressionsToPurgeCollection;
    }

    /**
     * Runs every strategy for one application in batches and returns the total number of ids under
     * _metric_ids_ in the last step of each completed batch.
     */
    @VisibleForTesting
    int deleteMetrics(List<MetricPurgerStrategyBuilder> metricPurgerStrategies, long applicationId, int hoursStale) throws ServerException {
        int ret = 0;
        for (MetricPurgerStrategyBuilder purgerStrategyBuilder : metricPurgerStrategies) {
            // Each builder restarts from metric id 0 for every application.
            long startingMetricId = 0;
            // The builder is changed in place, so these values replace any the provider set,
            // including the EUM hoursStale.
            purgerStrategyBuilder.setApplicationId(applicationId)
                .setBatchSize(getStaleMetricPurgerMetricBucketLimit())
                .setBlitzEnabled(configManager.isBlitzStalenessCheckEnabled())
                .setHoursStale(hoursStale);

            // One pass per batch, and a completed chain always starts another. The loop ends only
            // when a step's processStep returns false, or when an exception propagates.
            while (true) {
                // A fresh strategy is built each pass so it carries the updated startingMetricId.
                PurgeStrategy purgeStrategy = purgerStrategyBuilder.setStartingMetricId(startingMetricId).build();
                PurgerStep previousPurgeStep = null;
                boolean hasCompletedPrematurely = false;
                // Passing null selects the entry stored under the null key, which is the fetch
                // step in the Jmx tables.
                PurgerStep currentPurgeStep = purgeStrategy.generateNextStep(null);
                assert currentPurgeStep != null; //atleast one step is always present.
                while (currentPurgeStep != null) {
                    hasCompletedPrematurely = !currentPurgeStep.processStep();
                    previousPurgeStep = currentPurgeStep;
                    if (hasCompletedPrematurely) {
                        break;
                    }
                    // The strategy chooses the next step from the finished step's type id; null
                    // means the chain is done.
                    currentPurgeStep = purgeStrategy.generateNextStep(previousPurgeStep);
                }
                if (hasCompletedPrematurely) {
                    // A step that stops the chain without an exception ends this builder's batches
                    // without a warning.
                    if (currentPurgeStep.getException() != null) {
                        repetitiveLogger.warn("ID000342 Unable to complete the step: {} with error: {}",
                                              currentPurgeStep.getName(),
                                              currentPurgeStep.getException().toString());
                    }
                    break;
                }
                // The next batch begins at the last step's maxMetricId; for example, a final step
                // reporting 4200 makes the next fetch start from 4200.
                startingMetricId = previousPurgeStep.getMaxMetricId();
                // Only the last step's result is counted, and a missing _metric_ids_ entry adds
                // nothing.
                Collection<Long> deletedMetrics = previousPurgeStep.getResult().get("_metric_ids_");
                if (deletedMetrics != null) {
                    ret += deletedMetrics.size();
                }
            }
        }
        return ret;
    }
}
