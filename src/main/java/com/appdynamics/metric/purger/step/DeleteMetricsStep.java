/*
 * Deletes the metric ids left by the previous step, in batches, with a fixed number of attempts
 * per batch. A batch that still fails after its last attempt is skipped, counted as an error and
 * logged, and its exception is kept. The ids actually deleted replace METRIC_IDS in the result,
 * and timing and counts are reported even when the method exits early or with an exception.
 * processStep returns true whenever it completes.
 */
package com.appdynamics.metric.purger.step;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.purger.PurgerMetricPathHelper;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

public class DeleteMetricsStep extends PurgerStep {

  /**
   * This id is the key the strategy maps use to find what follows deletion.
   */
  public static final String UNIQUE_TYPE_ID = "DeleteMetricsStep";


  private final IMetricQueryManagerInternal metricQueryManager;
  public static final String METRIC_DELETED = "_metric_deleted_";

  /**
   * Logger tagged with the metric purger marker, used for the warning given when a batch is
   * skipped.
   */
  private static final Logger repetitiveLogger = RepetitiveMessageLogManager.getLogger(
      DeleteMetricsStep.class.getName(), 5, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METRIC_PURGER}
  );

  @Inject
  DeleteMetricsStep(IMetricQueryManagerInternal metricQueryManager,
                    @Assisted Map<String, Collection<Long>> previousStepResultMap,
                    @Assisted long maxMetricId) {
    super(previousStepResultMap, maxMetricId);
    this.metricQueryManager = metricQueryManager;
  }

  @Override
  public boolean processStep() {
    long startTime = System.currentTimeMillis();
    int numberMetricsSelected = 0;
    int numberOfBatchFailed = 0;
    // Starts as an empty stream so that the finally block can always collect a result, including
    // on the early return below.
    Stream<Long> metricsDeletedStream = new HashSet<Long>().stream();
    int deleteEntityQueryTimeoutSeconds = ControllerFlags.getInstance().getDeleteEntityQueryTimeoutSeconds();
    try {
      Collection<Long> previousStepMetricIds = getPreviousStepResultMap().get(METRIC_IDS);
      // A null or empty input returns at once, and the finally block still stores an empty
      // METRIC_IDS result and reports zero counts.
      if (CollectionUtils.isEmpty(previousStepMetricIds)) {
        return true;
      }
      numberMetricsSelected = previousStepMetricIds.size();
      // Copying into a set drops duplicate ids; the outer loop ends only once this set is empty,
      // so it relies on getElementsOfMaxSize taking each batch out of it.
      Set<Long> metricIds = new HashSet<>(previousStepMetricIds);
      int batchSize = ControllerFlags.getInstance().getMetricDeleteBatchSize();
      int metricDeleteAttemptNumber = ControllerFlags.getInstance().getMetricDeleteMaxAttempts();
      long breakInMillis = ControllerFlags.getInstance().getDelayBetweenPurgerDeleteInMillis();
      while (!metricIds.isEmpty()) {
        Set<Long> idBatch = CollectionHelper.getElementsOfMaxSize(metricIds, batchSize);
        int tries = 1;
        // With three attempts allowed, tries 1 and 2 each sleep after a failure, while a failure
        // on try 3 counts the batch as failed and moves on without sleeping.
        while (tries <= metricDeleteAttemptNumber) {
          try {
            metricQueryManager.deleteMetricsWithReferencesInternal(idBatch, deleteEntityQueryTimeoutSeconds);
            // Ids join the result only after their delete succeeds, so failed batches are left out
            // of METRIC_IDS.
            metricsDeletedStream = Stream.concat(metricsDeletedStream, idBatch.stream());
            break;
          } catch (ServerException se) {
            if (tries == metricDeleteAttemptNumber) {
              numberOfBatchFailed++;
              // Each failed batch overwrites the stored exception, so after several failures only
              // the last one remains.
              exception = se;
              repetitiveLogger
                  .warn(
                      "ID000615 Failed to purge {} stale metrics, skip them from purging for now. Error: {}",
                      idBatch.size(), se.getMessage());
            } else {
              try {
                Thread.sleep(breakInMillis);
              } catch (InterruptedException e) {
              }
            }
          }
          tries++;
        }
      }
    } finally {
      // Runs on every exit path, so the result and the metrics reflect whatever was deleted before
      // any exception.
      Set<Long> metricsDeleted = metricsDeletedStream.collect(Collectors.toSet());
      setResultForKey(METRIC_IDS, metricsDeleted);
      reportMetrics(startTime, numberOfBatchFailed, numberMetricsSelected, metricsDeleted.size());
    }
    return true;
  }

  @Override
  public String getUniqueTypeId() {
    return UNIQUE_TYPE_ID;
  }

  /**
   * For example, 1000 selected ids in batches of 500 with one batch failing report errors 1,
   * selected 1000 and deleted 500.
   */
  private void reportMetrics(long startTime, int errors, int numberMetricsSelected, int metricsDeleted) {
    PurgerMetricPathHelper.reportARTCPMAndEPMMetrics(PurgerMetricPathHelper.PurgerType.JMX_METRIC, startTime,
        getName(), errors);
    AgentReportingHelper.reportCountMetric(PurgerMetricPathHelper
            .buildMetricPath(PurgerMetricPathHelper.PurgerType.JMX_METRIC, getName(), PurgerMetricPathHelper.MetricType.METRIC_SELECTED),
        numberMetricsSelected);
    AgentReportingHelper.reportCountMetric(PurgerMetricPathHelper
            .buildMetricPath(PurgerMetricPathHelper.PurgerType.JMX_METRIC, getName(), PurgerMetricPathHelper.MetricType.METRIC_DELETED),
        metricsDeleted);
  }

}
