/*
 * Turns five configuration switches into a set of metric-name patterns, with % as the wildcard,
 * for families of stale metrics that may be purged. When at least one switch is on, the patterns
 * are wrapped in a regular purger strategy builder that shares this object's step factory. When
 * every switch is off, no builder is returned.
 */
package com.appdynamics.metric.purger;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Optional;
import java.util.Set;

public class SimStaleMetricExpressionsToPurge implements IStaleMetricExpressionsToPurge {
  //Metric path prefixes
  private static final String CUSTOM_METRIC_NAME_PREFIX = "Custom Metrics|";
  private static final String HARDWARE_RESOURCES_METRICS_PREFIX = "Hardware Resources|";
  private static final String WILDCARD = "%";
  /**
   * Joined with the other pieces, this gives, for example, DISKS_METRIC_EXPRESSION = "Hardware
   * Resources|Disks|%|%".
   */
  private static final String ANY_NON_EMPTY_ELEMENT = WILDCARD + "|";
  private static final String DISKS = "Disks|";
  private static final String NETWORK = "Network|";
  private static final String PROCESS = "Process|";
  private static final String VOLUMES = "Volumes|";

  /**
   * "Custom Metrics|%" covers every path under the custom metrics prefix.
   */
  @VisibleForTesting
  static final String CUSTOM_METRIC_EXPRESSION = CUSTOM_METRIC_NAME_PREFIX + WILDCARD;
  @VisibleForTesting
  static final String DISKS_METRIC_EXPRESSION =
      HARDWARE_RESOURCES_METRICS_PREFIX + DISKS + ANY_NON_EMPTY_ELEMENT + WILDCARD;
  @VisibleForTesting
  static final String NETWORK_METRIC_EXPRESSION =
      HARDWARE_RESOURCES_METRICS_PREFIX + NETWORK + ANY_NON_EMPTY_ELEMENT + WILDCARD;
  @VisibleForTesting
  static final String PROCESS_METRIC_EXPRESSION =
      HARDWARE_RESOURCES_METRICS_PREFIX + PROCESS + ANY_NON_EMPTY_ELEMENT + WILDCARD;
  @VisibleForTesting
  static final String VOLUMES_METRIC_EXPRESSION =
      HARDWARE_RESOURCES_METRICS_PREFIX + VOLUMES + ANY_NON_EMPTY_ELEMENT + WILDCARD;

  private final IConfigurationManagerInternal configurationManager;
  private final PurgerStepFactory purgerStepFactory;

  @Inject
  SimStaleMetricExpressionsToPurge(IConfigurationManagerInternal simMetricsConfig,
                                   PurgerStepFactory purgerStepFactory) {
    this.configurationManager = simMetricsConfig;
    this.purgerStepFactory = purgerStepFactory;
  }

  @Override
  public Optional<MetricPurgerStrategyBuilder> getMetricPurgerStrategy() {
    Set<String> metricExpressions = getStaleMetricExpressionsToPurge();
    if (metricExpressions.isEmpty()) {
      return Optional.empty();
    } else {
      // Only the patterns and the step factory are set on the returned builder.
      return Optional.of(RegularPurgerStrategyBuilder.newInstance()
          .setMetricNamePatterns(getStaleMetricExpressionsToPurge().toArray(new String[0]))
          .setPurgerStepFactory(purgerStepFactory));
    }
  }

  @Override
  public Set<String> getStaleMetricExpressionsToPurge() {
    // ImmutableSet keeps the order in which patterns are added and cannot be changed by callers.
    ImmutableSet.Builder<String> staleMetricExpressions = ImmutableSet.builder();
    if (configurationManager.isPurgeStaleCustomMetricsEnabled()) {
      staleMetricExpressions.add(CUSTOM_METRIC_EXPRESSION);
    }
    if (configurationManager.isPurgeStaleDiskMetricsEnabled()) {
      staleMetricExpressions.add(DISKS_METRIC_EXPRESSION);
    }
    if (configurationManager.isPurgeStaleNetworkMetricsEnabled()) {
      staleMetricExpressions.add(NETWORK_METRIC_EXPRESSION);
    }
    if (configurationManager.isPurgeStaleProcessMetricsEnabled()) {
      staleMetricExpressions.add(PROCESS_METRIC_EXPRESSION);
    }
    if (configurationManager.isPurgeStaleVolumeMetricsEnabled()) {
      staleMetricExpressions.add(VOLUMES_METRIC_EXPRESSION);
    }
    return staleMetricExpressions.build();
  }
}
