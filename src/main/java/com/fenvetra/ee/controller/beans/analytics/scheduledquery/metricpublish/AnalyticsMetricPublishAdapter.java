/*
 * Sends one metric collection for one account down one of three paths, chosen by configuration
 * flags: the embedded DIS pipeline, then the remote DIS client, and otherwise the analytics
 * metrics sink. Both DIS paths need the id of the node's single live machine, which is found
 * through the metadata cache. Failures on any path are logged here and swallowed, so callers never
 * see an exception.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsDisMetricsSink;
import com.fenvetra.ee.controller.beans.manage.ConfigurationManagerBean;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AnalyticsMetricPublishAdapter {
  private static final Logger log = LoggerFactory.getLogger(AnalyticsMetricPublishAdapter.class);
  @Inject
  private IMetadataCache metadataCache;
  @Inject
  private AnalyticsDisMetricsSink analyticsDisMetricsSink;
  @Inject
  private AnalyticsMetricsEmbeddedDISPublisher analyticsEmbeddedDISPublisher;
  @Inject
  private ConfigurationManagerBean configurationManager;

  public void publish(final MetricCollection metricCollection, final AccountProto.Account account) {
    try {
      // This flag is checked first, so when both DIS flags are on, the embedded path wins.
      if (configurationManager.isAnalyticsMetricsEmbeddedDISPublishEnabled()) {
        analyticsEmbeddedDISPublisher.publish(account, getAnalyticsMachineId(metricCollection), metricCollection);
      } else if (configurationManager.isAnalyticsMetricsDISPublishEnabled()) {
        // The first call builds the child injector and starts the publisher. That happens before
        // the machine id lookup, and it happens even if the lookup then fails.
        final AnalyticsMetricsDISPublisher disPublisher = AnalyticsMetricsDISPublisherHolder.get();
        final long machineId = getAnalyticsMachineId(metricCollection);
        disPublisher.publish(account, machineId, metricCollection);
      } else {
        analyticsDisMetricsSink.publish(metricCollection, account);
      }
    } catch (final Exception e) {
      log.error("Error while publishing analytics metrics for account [{}]", account.getName(), e);
    }
  }

  private long getAnalyticsMachineId(final MetricCollection metricCollection) {
    final Map<Long, MachineInstanceProto.MachineInstance> machineInstances = metadataCache
        .getMachinesByNodeIds(ImmutableSet.of(metricCollection.getNodeId()));
    // Historical instances are dropped and ids are deduplicated. A node with one live instance and
    // one historical instance therefore yields exactly one id.
    final Set<Long> analyticsMachineIds = machineInstances.values().stream()
        .filter(machineInstance -> !machineInstance.getHistorical()).map(MachineInstanceProto.MachineInstance::getId)
        .collect(Collectors.toSet());
    // This branch only logs. Iterables.getOnlyElement below then throws for zero or several ids,
    // and publish catches and logs that exception.
    if (analyticsMachineIds.size() != 1) {
      log.error("Expected exactly one analytics machine instance for the application [{}] found [{}] instances",
          metricCollection.getApplicationId(), analyticsMachineIds.size());
    }
    return Iterables.getOnlyElement(analyticsMachineIds);
  }
}
