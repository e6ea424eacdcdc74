/*
 * Sends one asynchronous metric-service search for a batch of scheduled queries as soon as it is
 * constructed, then exposes the outcome through the Future contract. The constructor records each
 * query's local metric id against its position in the input list, and that position is later the
 * key for per-query root causes. The first get call blocks on the search response and turns each
 * hit into a metric observation. It records failures by position, registers configurations for
 * metrics the service reports as not found, and caches the result so later calls return it without
 * waiting. Any error other than a timeout becomes a batch-wide execution error with a null
 * observation for each query.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.framework.adql.results.frame.DataTable;
import com.appdynamics.analytics.metrics.api.dto.Metric;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchFailure;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.appdynamics.analytics.scheduledquery.MetricObservation;
import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.beans.util.time.Clock;
import com.fenvetra.ee.controller.entity.AnalyticsScheduledQueryEntity;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Models a {@link MetricServiceClient} metric search request for a batch of scheduled queries
 */
public class QueryBatchExecutionTask implements Future<QueryBatchExecutionResult>
{
  private static final Logger log = LoggerFactory.getLogger(QueryBatchExecutionTask.class);

  private final String accountName;
  private final String accessKey;

  private final DateTime windowStartTime;
  private final DateTime windowEndTime;

  private final Clock clock;

  private final Date queryScheduleTime;

  /**
   * The order of this list defines the positions used as rootCauses keys and as values in the
   * id-to-position map.
   */
  private final List<AnalyticsScheduledQueryEntity> queryEntities;

  private final Date queryActualStartTime;

  private final MetricServiceClient metricServiceClient;

  /**
   * Maps a local metric id to its index in queryEntities; for ids "42" and "7" it holds 42→0 and
   * 7→1.
   */
  private final Map<Long, Integer> localMetricIdToInputListPosition;

  /**
   * The pending search started by the constructor; cancel, isCancelled and both get methods all
   * work on this one request.
   */
  private final AsyncResponse<MetricSearchResponse> asyncResponse;

  /**
   * Read without a lock by isDone and written only inside the synchronized get methods, hence
   * volatile.
   */
  private volatile boolean completed;

  /**
   * Cached outcome, set together with completed inside the synchronized get methods.
   */
  private QueryBatchExecutionResult queryBatchExecutionResult;

  public QueryBatchExecutionTask(final String accountName, final String accessKey,
                                 final DateTime windowStartTime, final DateTime windowEndTime,
                                 final Clock clock,
                                 final Date queryScheduleTime,
                                 final List<AnalyticsScheduledQueryEntity> queryEntities,
                                 final MetricServiceClient metricServiceClient) {
    this.accountName = accountName;
    this.accessKey = accessKey;
    this.windowStartTime = windowStartTime;
    this.windowEndTime = windowEndTime;
    this.clock = clock;
    this.queryScheduleTime = queryScheduleTime;
    this.queryEntities = queryEntities;
    // Built before the request is sent so response ids can be mapped back to positions. Parsing
    // throws NumberFormatException if an id string is not a single long, and the Guava builder
    // rejects a repeated id when build is called.
    this.localMetricIdToInputListPosition = makeLocalMetricIdToInputListPositionMap(queryEntities);
    this.completed = false;
    // Taken at construction, right before the search is issued, and not when get is first called.
    this.queryActualStartTime = new DateTime(clock.currentTimeMillis(), DateTimeZone.UTC).toDate();
    this.metricServiceClient = metricServiceClient;
    // Must stay last, because executeBatchQuery2 reads metricServiceClient, accountName and
    // accessKey, and reads windowEndTime through makeMetricConfiguration, all of which are
    // assigned above.
    this.asyncResponse = executeBatchQuery2(queryEntities, windowStartTime, windowEndTime);
  }

  @Override
  public boolean cancel(final boolean mayInterruptIfRunning) {
    return asyncResponse.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return asyncResponse.isCancelled();
  }

  @Override
  public boolean isDone() {
    // the async response may be done while the result map is not built yet, so the separate 'completed' field
    // keeps track of that part
    return asyncResponse.isDone() && completed;
  }

  @Override
  public synchronized QueryBatchExecutionResult get() throws InterruptedException, ExecutionException {
    // Only the first call that finds no cached result builds one. Synchronization stops two
    // threads from processing the same response and creating metric configurations twice.
    if (!completed) {
      // no timeout is requested here, so a TimeoutException is unexpected and only logged
      try
      {
        this.queryBatchExecutionResult = buildResult();
        this.completed = true;
      } catch (final TimeoutException e) {
        log.error("Failed due to unexpected timeout exception", e);
      }
    }
    return this.queryBatchExecutionResult;
  }

  @Override
  public synchronized QueryBatchExecutionResult get(final long timeout, final TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    if (!completed) {
      // A TimeoutException escapes before completed is set, so the caller may call again and keep
      // waiting on the same pending request.
      this.queryBatchExecutionResult = buildResult(timeout, unit, true);
      this.completed = true;
    }
    return this.queryBatchExecutionResult;
  }

  protected Map<Long, MetricObservation> processBatchQueryResults(
      final List<AnalyticsScheduledQueryEntity> analyticsScheduledQueries,
      final MetricSearchResponse queryResponse, final Map<Integer, Throwable> rootCauses) {
    // Keyed by local metric id. Only hits that convert to an observation are added, so a rejected
    // metric has no entry here but has one in rootCauses.
    final Map<Long, MetricObservation> batchResults = new HashMap<>();
    // process successful responses
    for (final Metric metric : queryResponse.getHits()) {
      final Long metricId = metric.getMetricId().getLocalMetricId();
      final DataTable successfulResponse = metric.getWindowedAggregation().getAggregationResult();
      final Optional<MetricObservation> optMetricObservation = ScheduledQueryHelpers
          .toMetricObservation(successfulResponse);
      // Response shapes that toMetricObservation rejects, such as a table with more than one row
      // or column, become a root cause at the query's input position instead of an observation.
      if (!optMetricObservation.isPresent()) {
        final String msg = String.format("Failed to retrieve expected results.%nResults=[%s]",
            StringUtils.abbreviate(successfulResponse.toString(), 50));
        rootCauses.put(localMetricIdToInputListPosition.get(metricId), new IllegalOperationException(msg));
        continue;
      }
      batchResults.put(metricId, optMetricObservation.get());
    }
    // process failures
    for (final MetricSearchFailure metricSearchFailure : queryResponse.getFailures()) {
      // Every failure, including not-found ones, is reported as a root cause carrying the
      // service's message, keyed by the query's input position.
      final Long localMetricId = metricSearchFailure.getMetricId().getLocalMetricId();
      rootCauses.put(localMetricIdToInputListPosition.get(localMetricId),
          new RuntimeException(metricSearchFailure.getMessage()));
    }
    // create configurations for metrics not found
    final List<MetricConfiguration> configsToCreate = queryResponse.getFailures().stream()
        .filter((failure) -> failure.getCode().equals(MetricSearchFailure.ErrorCode.METRIC_NOT_FOUND))
        .map(
            (failure) -> extractAndMakeConfig(failure.getMetricId().getLocalMetricId(), analyticsScheduledQueries))
        .collect(Collectors.toList());
    // Each not-found metric gets a configuration rebuilt from its own entity, and all of them go
    // in one create call; their failures still stay in rootCauses for this batch. An exception
    // from this call reaches buildResult, which turns the whole batch into an execution error.
    if (!configsToCreate.isEmpty()) {
      metricServiceClient.createMetricConfigurations(accountName, accessKey, configsToCreate);
    }
    return batchResults;
  }

  private MetricConfiguration extractAndMakeConfig(final Long localMetricId,
                                                   final List<AnalyticsScheduledQueryEntity> analyticsScheduledQueries) {
    // The id must belong to this batch: an id absent from the map gives a null index, and unboxing
    // it for the list lookup throws.
    final Integer index = localMetricIdToInputListPosition.get(localMetricId);
    final AnalyticsScheduledQueryEntity scheduledQuery = analyticsScheduledQueries.get(index);
    return makeMetricConfiguration(scheduledQuery);
  }

  private String substituteMacros(String adqlQueryString, final DateTime windowEndTime) {
    // The start placeholder becomes one minute before the window end, not windowStartTime. With a
    // window end of 600000 ms, the start placeholder is replaced by 540000 and the end placeholder
    // by 600000.
    adqlQueryString = adqlQueryString.replace(
        "APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_START_TIME",
        Long.toString(windowEndTime.minusMinutes(1).getMillis()));
    adqlQueryString = adqlQueryString
        .replace("APPDYNAMICS_FIELD_PLACEHOLDER_PREFIX_END_TIME",
            Long.toString(windowEndTime.getMillis()));
    return adqlQueryString;
  }

  private AsyncResponse<MetricSearchResponse> executeBatchQuery2(
      final List<AnalyticsScheduledQueryEntity> queryEntities, final DateTime windowStartTime,
      final DateTime windowEndTime) {
    // The Joda times are converted to java.time instants through epoch milliseconds, so both keep
    // the same millisecond value.
    final Instant startTime = Instant.ofEpochMilli(windowStartTime.getMillis());
    final Instant endTime = Instant.ofEpochMilli(windowEndTime.getMillis());
    // Builds one configuration per entity in input order, with macros substituted only for hidden
    // queries.
    final List<MetricConfiguration> metricConfigurations = queryEntities.stream()
        .map(this::makeMetricConfiguration)
        .collect(Collectors.toList());
    final MetricSearchRequest req = new MetricSearchRequest(startTime, endTime, metricConfigurations);
    // accountName is passed as both the first and the third argument.
    return metricServiceClient.searchMetrics(accountName, accessKey, accountName, req);
  }

  private Map<Long, Integer> makeLocalMetricIdToInputListPositionMap(
      final List<AnalyticsScheduledQueryEntity> inputList) {
    final ImmutableMap.Builder<Long, Integer> builder = ImmutableMap.builder();
    for (int i = 0; i < inputList.size(); i++) {
      // getCsvMetricIds is parsed as one long, so each entity is treated as having exactly one
      // metric id.
      final Long localMetricId = Long.valueOf(inputList.get(i).getCsvMetricIds());
      builder.put(localMetricId, i);
    }
    return builder.build();
  }

  private MetricConfiguration makeMetricConfiguration(final AnalyticsScheduledQueryEntity entity) {
    // The transformed query is used whenever it is non-empty; a null or empty value falls back to
    // the original query string.
    String adqlQuery = StringUtils.isEmpty(entity.getOptTransformedQueryString()) ?
        entity.getQueryString() :
        entity.getOptTransformedQueryString();
    // Only hidden queries have their time placeholders substituted, and the substitution uses this
    // task's windowEndTime.
    if (entity.isHidden()) {
      adqlQuery = substituteMacros(adqlQuery, windowEndTime);
    }
    final Long localId = Long.valueOf(entity.getCsvMetricIds());
    // The identifier uses the entity's own account name, while the search call uses the task's
    // accountName.
    return new MetricConfiguration(
        new MetricIdentifier(
            entity.getAccountName(),
            localId
        ),
        adqlQuery
    );
  }

  private Map<Long, MetricObservation> buildErrorResult() {
    // Holds one null observation per query, so with an execution error callers see every metric id
    // present but without a value.
    final Map<Long, MetricObservation> result = new HashMap<>(queryEntities.size());
    for (final AnalyticsScheduledQueryEntity queryEntity : queryEntities) {
      log.error("Unable to execute queries. Storing null for metric with ids [{}]", queryEntity.getCsvMetricIds());
      // in case of execution error, store a null entry for each query result. The root cause is stored in
      // 'executionError'
      final Long metricId = new Long(queryEntity.getCsvMetricIds());
      result.put(metricId, null);
    }
    return result;
  }

  private QueryBatchExecutionResult buildResult(final long timeout, final TimeUnit unit, final boolean isTimedWait)
      throws TimeoutException {
    final Map<Integer, Throwable> rootCauses = new HashMap<>();
    Throwable executionError = null;
    Map<Long, MetricObservation> batchResult;
    Date queryEndTime;
    try {
      // isTimedWait chooses between a bounded and an unbounded wait; timeout and unit are not read
      // when it is false.
      final MetricSearchResponse queryBatchResults = isTimedWait ?
          asyncResponse.get(timeout, unit) :
          asyncResponse.get();
      // rootCauses is filled in place, so entries added before a later exception stay in the
      // returned result alongside the execution error.
      batchResult = processBatchQueryResults(queryEntities, queryBatchResults, rootCauses);
    } catch (final TimeoutException timeoutException) {
      // allow the caller to decide if re-calling this is necessary
      throw timeoutException;
    } catch (final Throwable throwable) {
      // Any other throwable, including one raised while processing the response or creating
      // configurations, is kept as a batch-wide error rather than rethrown.
      log.error("Unable to execute queries. Affected metric id list will follow", throwable);
      executionError = throwable;
      batchResult = buildErrorResult();
    } finally {
      // Runs even when the timeout is rethrown, but the end time is only used when a result is
      // returned.
      queryEndTime = new DateTime(clock.currentTimeMillis(), DateTimeZone.UTC).toDate();
    }
    return new QueryBatchExecutionResult(queryActualStartTime, batchResult, executionError,
        rootCauses, queryEndTime);
  }

  private QueryBatchExecutionResult buildResult() throws TimeoutException {
    // The zero timeout and null unit are not read on the untimed path.
    return buildResult(0, null, false);
  }

  List<String> getQueryNames() {
    // Returns the names in input order, in a new list on each call.
    final ArrayList<String> names = new ArrayList<>(queryEntities.size());
    for (final AnalyticsScheduledQueryEntity entity : queryEntities) {
      names.add(entity.getQueryName());
    }
    return names;
  }

  public String getAccountName() {
    return accountName;
  }

  public Date getQueryScheduleTime() {
    return queryScheduleTime;
  }

  /**
   * Returns the list passed to the constructor, not a copy.
   */
  public List<AnalyticsScheduledQueryEntity> getQueryEntities() {
    return queryEntities;
  }

  public Date getQueryActualStartTime() {
    return queryActualStartTime;
  }
}
