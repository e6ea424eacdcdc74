package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.scheduledquery.MetricObservation;

import java.util.Date;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * Outcome of one metric search batch: its start and end times, observations keyed by local metric
 * id, and either a global error or per-position root causes.
 */
class QueryBatchExecutionResult
{
  @NotNull
  private final Date query_actualStartTime;

  @NotNull
  private final Date query_actualEndTime;

  /**
   * Keyed by local metric id. After a global error, every query's id maps to null, so a present
   * key with a null value means no observation.
   */
  private final Map<Long, MetricObservation> metricIdAndObservations;

  /**
   * if a global execution error occurred. If the error is query-specific, the
   * {@link #rootCauses} contains the appropriate {@link Throwable} instance
   */
  private final Throwable executionError;

  /**
   * If a query-specific failure occurs, the appropriate {@link Throwable} instance is stored here using the input
   * list's position of each query as a key
   */
  private final Map<Integer, Throwable> rootCauses;


  /**
   * The end time comes last here, unlike the field order. Callers must pass start first and end
   * last.
   */
  QueryBatchExecutionResult(final Date query_actualStartTime,
                            final Map<Long, MetricObservation> metricIdAndObservations,
                            final Throwable executionError,
                            final Map<Integer, Throwable> rootCauses,
                            final Date query_actualEndTime) {
    this.query_actualStartTime = query_actualStartTime;
    this.metricIdAndObservations = metricIdAndObservations;
    this.executionError = executionError;
    this.rootCauses = rootCauses;
    this.query_actualEndTime = query_actualEndTime;
  }

  public Date getQueryActualStartTime() {
    return query_actualStartTime;
  }

  public Date getQueryActualEndTime() {
    return query_actualEndTime;
  }

  public Map<Long, MetricObservation> getMetricIdAndObservations() {
    return metricIdAndObservations;
  }

  public Throwable getExecutionError() {
    return executionError;
  }

  public Map<Integer, Throwable> getRootCauses() {
    return rootCauses;
  }
}
