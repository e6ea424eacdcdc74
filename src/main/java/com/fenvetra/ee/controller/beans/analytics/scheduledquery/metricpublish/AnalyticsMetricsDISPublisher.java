/*
 * Uploads a metric collection to the remote DIS service as a protobuf request, asynchronously and
 * with retries. publish converts the collection and builds a call through the injected DIS client.
 * The call runs on a private pool of DEFAULT_SUBSCRIBER_THREADS threads, so publish returns before
 * the upload finishes. initialize starts the lifecycle manager and close stops it.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import appdynamics.pb.AppAgentMetricData;

import com.appdynamics.dis.metrics.ClientType;
import com.appdynamics.disc.lifecycle.LifecycleManager;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.rest.client.Response;
import com.google.api.client.util.Throwables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.beans.analytics.disclient.DISClient;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.retry.AnalyticsMetricRetryStrategy;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton public class AnalyticsMetricsDISPublisher {
  private static final Logger log = LoggerFactory.getLogger(AnalyticsMetricsDISPublisher.class);

  private final LifecycleManager lifecycleManager;
  private final AnalyticsMetricRetryStrategy retryStrategy;
  private final DISClient disClient;
  /**
   * Created once per instance over a fixed pool of DEFAULT_SUBSCRIBER_THREADS (five) threads;
   * every upload subscribes on it.
   */
  private final Scheduler scheduler;

  @Inject public AnalyticsMetricsDISPublisher(final DISClient disClient, final LifecycleManager lifecycleManager,
      final AnalyticsMetricRetryStrategy retryStrategy) {
    this.disClient = disClient;
    this.lifecycleManager = lifecycleManager;
    this.retryStrategy = retryStrategy;
    this.scheduler = Schedulers.from(
        Executors.newFixedThreadPool(AnalyticsMetricPublishRestClientDefaults.DEFAULT_SUBSCRIBER_THREADS));
  }

  public void initialize() {
    log.info("Starting Analytics Metric publisher");
    try {
      lifecycleManager.start();
    } catch (final Exception e) {
      log.error("Error while starting Analytics Metric publisher", e);
      // Throwables.propagate rethrows unchecked exceptions as they are and wraps checked ones in a
      // RuntimeException, so a failed start still reaches the caller after being logged.
      Throwables.propagate(e);
    }
  }

  @SuppressWarnings("unchecked")
  public void publish(final AccountProto.Account account, final long machineId, final MetricCollection metricCollection) {
    // Only the conversion and the call creation run synchronously, so this catch sees their
    // failures but not failures of the upload itself.
    try {
      final AppAgentMetricData.MetricDataRequest request = toAgentMetricDataRequest(metricCollection, account);
      final com.appdynamics.platform.rest.client.Call<AppAgentMetricData.MetricDataResponse> call = disClient
          .uploadProtoBufSerializedMetricsMapLess(account.getName(), account.getAccessKey(),
              ClientType.ANALYTICS.getNumber(), machineId, request);

      // Each item the retry strategy emits from the error stream logs a warning and resubscribes
      // to the call. An error that ends the Single instead is logged by logError through
      // doOnError.
      call.toSingle().subscribeOn(scheduler)
          .retryWhen(errors -> retryStrategy.call(errors).doOnNext(
              item -> log.warn("Retrying analytics metric publish to DIS for account [{}]", account.getName())))
          .doOnError(throwable -> logError(account.getName(), throwable))
          .subscribe(response -> ((Consumer<Response<AppAgentMetricData.MetricDataResponse>>) responseHandler(
              account.getName())).accept(response));
    } catch (final Exception e) {
      log.error("Error while publishing metrics to DIS for account [{}]", account.getName(), e);
    }
  }

  public void close() {
    try {
      lifecycleManager.stop();
    } catch (final Exception e) {
      // Stop failures are only logged, so close never throws.
      log.error("Error while stopping the Analytics Metric publisher", e);
    }
  }

  private AppAgentMetricData.MetricDataRequest toAgentMetricDataRequest(final MetricCollection metricCollection,
      final AccountProto.Account account) {
    // Presized to the metric count; an empty collection yields a request with no data entries.
    final List<AppAgentMetricData.Metric> metricList = new ArrayList<>(metricCollection.getMetrics().size());
    metricCollection.getMetrics().forEach(metricItem -> {
      final RawMetricValue metricValue = metricItem.getValue();
      final AppAgentMetricData.Metric metric = AppAgentMetricData.Metric.newBuilder()
          .setMetricId(metricItem.getMetricId()).setCount(metricValue.getCount()).setCurrent(metricValue.getCurrent())
          .setMax(metricValue.getMax()).setMin(metricValue.getMin()).setSum(metricValue.getSum()).build();

      metricList.add(metric);
    });

    // The account key goes in the request body, while the account name and access key are passed
    // separately to the client call. The collection timestamp is sent as the skew-adjusted
    // timestamp.
    return AppAgentMetricData.MetricDataRequest.newBuilder().setAccountKey(account.getKey())
        .setNodeId(metricCollection.getNodeId()).setSkewAdjustedTimestamp(metricCollection.getTimestamp())
        .addAllData(metricList).build();
  }

  /**
   * Protected so that subclasses can supply another handler. A null response is ignored, a
   * non-success code is logged, and every non-null response is closed whether or not it succeeded.
   */
  protected Consumer<? extends Response<AppAgentMetricData.MetricDataResponse>> responseHandler(final String account) {
    return response -> {
      if (response != null) {
        if (!response.isSuccess()) {
          log.warn("Metric publish error. Account: [{}]. Http code: [{}].", account, response.getCode());
        }
        response.close();
      }
    };
  }

  private void logError(final String account, final Throwable e) {
    log.warn("Error while sending analytics metrics to DIS for account [{}]", account, e);
  }

}
