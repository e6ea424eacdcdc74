/*
 * Selects one batch of candidate stale metric ids with a query built from the application id,
 * hours stale, name patterns and the current max metric id. The selected ids become this step's
 * result under METRIC_IDS. Each row read advances maxMetricId, which the strategy hands to the
 * steps that follow. Without Blitz, a shared backend query lock is held on the table while the
 * query runs. A batch with no rows gives false, and an SQL failure gives false with the exception
 * stored; timing and counts are reported either way.
 */
package com.appdynamics.metric.purger.step;

import com.appdynamics.metric.query.db.MetricDataTableLocks;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.purger.PurgerMetricPathHelper;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.util.metrics.StaleMetricsQueryBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

/**
 * This step selects a batch of metric ids matching the name patterns, starting from the given metric id, from the given
 * metric table; the selected ids are available to the next step.
 */
public class FetchMetricsFromDBStep extends PurgerStep {

  public static final String UNIQUE_TYPE_ID = "FetchMetricsFromDBStep";

  private final DataSource datasource;
  private final boolean useBlitz;
  private final long applicationId;
  private final int hoursStale;
  private final MetricTable table;
  private final String[] metricNamePatterns;
  private final int batchSize;

  @Inject
  FetchMetricsFromDBStep(@ControllerDataSource DataSource datasource,
                         @Assisted String[] metricNamePatterns,
                         @Assisted("applicationId") long applicationId,
                         @Assisted("hoursStale") int hoursStale,
                         @Assisted("table") MetricTable table,
                         @Assisted("startingMetricId") long startingMetricId,
                         @Assisted boolean useBlitz,
                         @Assisted("batchSize") int batchSize) {
    // As a first step it has no earlier result, so it gets an empty map, and the starting metric
    // id seeds maxMetricId.
    super(Collections.emptyMap(), startingMetricId);
    this.useBlitz = useBlitz;
    this.metricNamePatterns = metricNamePatterns;
    this.applicationId = applicationId;
    this.hoursStale = hoursStale;
    this.table = table;
    this.datasource = datasource;
    this.batchSize = batchSize;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public int getHoursStale() {
    return hoursStale;
  }

  @Override
  public boolean processStep() throws ServerException {
    int metricSelected = 0;
    long startTime = System.currentTimeMillis();
    int errors = 0;
    try {
      Set<Long> possibleMetricIdsToPurge = getBatchOfMetricsThatCanPossiblyBePurged();
      setResultForKey(METRIC_IDS, possibleMetricIdsToPurge);
      metricSelected = possibleMetricIdsToPurge.size();
      // Returns false when nothing matched, so an empty batch is not reported as progress.
      return !possibleMetricIdsToPurge.isEmpty();
    } catch (SQLException sqlException) {
      exception = sqlException;
      errors = 1;
      return false;
    } finally {
      // Reports in every case, with errors set to 1 only when the SQL query failed.
      reportMetrics(startTime, errors, metricSelected);
    }
  }

  @Override
  public String getUniqueTypeId() {
    return UNIQUE_TYPE_ID;
  }

  private Set<Long> getBatchOfMetricsThatCanPossiblyBePurged() throws SQLException, IllegalOperationException {
    Set<Long> batch = new HashSet<>();
    StaleMetricsQueryBuilder queryBuilder = new StaleMetricsQueryBuilder().
        withHoursStale(hoursStale).
        withApplicationId(applicationId).
        withMetricNamePatterns(metricNamePatterns).
        withStartingMetricId(maxMetricId);

    // The lock is taken only when Blitz is not used, and the finally block below releases it even
    // if the connection or the query fails.
    if (!useBlitz) {
      MetricDataTableLocks.acquireSharedBackendQueryLock(table);
    }

    try (Connection connection = datasource.getConnection();
         Statement statement = connection.createStatement();
         ResultSet resultSet = statement.executeQuery(queryBuilder.build(useBlitz, batchSize, table.getTableName()))) {

      while (resultSet.next()) {
        // maxMetricId ends up as the last row's id; for example, rows 101, 205 and 310 leave it at
        // 310. A query that returns no rows leaves it unchanged.
        maxMetricId = resultSet.getLong(1);
        batch.add(maxMetricId);
      }
    } finally {
      if (!useBlitz) {
        MetricDataTableLocks.releaseSharedBackendQueryLock(table);
      }
    }
    return batch;
  }

  private void reportMetrics(long startTime, int errors, int noOfMetrics) {
    PurgerMetricPathHelper.reportARTCPMAndEPMMetrics(PurgerMetricPathHelper.PurgerType.JMX_METRIC, startTime,
        getName(), errors);
    AgentReportingHelper.reportCountMetric(PurgerMetricPathHelper
            .buildMetricPath(PurgerMetricPathHelper.PurgerType.JMX_METRIC, getName(), PurgerMetricPathHelper.MetricType.METRIC_SELECTED),
        noOfMetrics);
  }
}
