/*
 * Hands a metric collection to the MetricUploadAdapter taken from DisInjectorHolder instead of
 * using the remote DIS client. publish wraps the account in a fixed internal user and turns each
 * metric item into a raw metric record. It packs the records into a binary metric request keyed by
 * machine and node, then passes it to the adapter. If no DIS injector is present, the packet is
 * dropped with a warning.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.dis.DisInjectorHolder;
import com.appdynamics.dis.guice.MetricUploadAdapter;
import com.appdynamics.dis.metrics.ClientType;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.rest.controller.request.MetricDataBinaryRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.loader.custom.sql.SQLQueryReturnProcessor;

@Singleton
public class AnalyticsMetricsEmbeddedDISPublisher {
  private static final ILogger LOGGER = new Slf4JLogger(SQLQueryReturnProcessor.log);
  private static final String CONTROLLER_HOST = "UNUSED";
  private static final String ANALYTICS = "Analytics";
  private static final int DEFAULT_USER_ID = 0;
  private static final int CONTROLLER_PORT = 1;
  private MetricUploadAdapter metricUploadAdapter;

  @Inject
  private void ensureMetricUploaderInitialized() {
    if (metricUploadAdapter == null) {
      final Optional<Injector> injector = DisInjectorHolder.getInjector();
      if (injector.isPresent()) {
        metricUploadAdapter = injector.get().getInstance(MetricUploadAdapter.class);
      }
    }
  }

  public void publish(final AccountProto.Account account, final long machineId, final MetricCollection metricCollection) {
    // Every upload is attributed to user id 0, named Analytics, in the account, with the INTERNAL
    // security provider.
    final UserProto.User user = UserProto.User.newBuilder().setId(DEFAULT_USER_ID).setName(ANALYTICS)
        .setAccountId(account.getId()).setSecurityProviderType(SecurityProviderType.INTERNAL.name())
        .setAccountName(account.getName()).build();
    final List<RawMetricData> rawMetricDataList = new ArrayList<>();
    for (MetricItem metricItem : metricCollection.getMetrics()) {
      final RawMetricData rawMetricData = new RawMetricData();
      final RawMetricIdentifier rawMetricIdentifier = new RawMetricIdentifier();
      rawMetricIdentifier.setId(metricItem.getMetricId());
      // Each item's cluster rollup, hole handling and time rollup types travel with its id.
      rawMetricIdentifier.setClusterRollupType(metricItem.getClusterRollupType());
      rawMetricIdentifier.setHoleType(metricItem.getHoleHandlingType());
      rawMetricIdentifier.setTimeRollupType(metricItem.getTimeRollupType());
      rawMetricData.setMetricIdentifier(rawMetricIdentifier);
      rawMetricData.setMetricValue(metricItem.getValue());
      rawMetricDataList.add(rawMetricData);
    }
    final MetricDataBinaryRequest request = new MetricDataBinaryRequest(CONTROLLER_HOST, CONTROLLER_PORT,
        String.valueOf(machineId), LOGGER);
    request.setAccountKey(account.getKey());
    request.setAccessKey(account.getAccessKey());
    request.setComponentNodeId(String.valueOf(metricCollection.getNodeId()));
    request.setTimestamp(new Date(metricCollection.getTimestamp()));
    request.addMetrics(rawMetricDataList);
    // The request is fully built before this check, so that work is done even when the packet is
    // then dropped.
    ensureMetricUploaderInitialized();
    if (metricUploadAdapter != null) {
      metricUploadAdapter.process(user, account, ClientType.ANALYTICS, request);
    } else {
      SQLQueryReturnProcessor.log.warn("Analytics metric packet dropped as DIS pipeline is not initialized");
    }
  }

}
