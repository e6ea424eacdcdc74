/*
 * Guice module for the child injector behind the remote DIS publisher. It binds a fixed-delay
 * retry strategy built from the shared defaults. It installs a DIS client named analytics-metrics
 * in group dis, which resolves endpoints per account and names its IO threads from
 * THREAD_NAME_FORMAT. The account manager is fetched from the global injector while configure
 * runs, so that injector must already exist.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.disc.lifecycle.LifecycleModule;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.fenvetra.ee.controller.beans.analytics.disclient.DISClientModule;
import com.fenvetra.ee.controller.beans.analytics.disclient.DISEndpointSupplier;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.retry.AnalyticsMetricRetryStrategy;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish.retry.FixedDelayAnalyticsMetricRetryStrategy;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.concurrent.ThreadFactory;

public class AnalyticsMetricPublishModule extends AbstractModule {
  public static final String DIS_CLIENT_GROUP = "dis";
  public static final String DIS_CLIENT_NAME = "analytics-metrics";
  /**
   * ThreadFactoryBuilder fills %d with a counter starting at zero, giving analytics-metrics-dis-0,
   * analytics-metrics-dis-1 and so on.
   */
  public static final String THREAD_NAME_FORMAT = "analytics-metrics-dis-%d";

  @Override protected void configure() {
    // Two retries, each after a 2000 ms delay, taken from
    // AnalyticsMetricPublishRestClientDefaults.
    FixedDelayAnalyticsMetricRetryStrategy metricRetryStrategy = new FixedDelayAnalyticsMetricRetryStrategy(
        AnalyticsMetricPublishRestClientDefaults.MAX_RETRIES_ON_ERROR,
        AnalyticsMetricPublishRestClientDefaults.DELAY_IN_MILLIS_RETRY_ON_ERROR);
    bind(AnalyticsMetricRetryStrategy.class).toInstance(metricRetryStrategy);
    final ThreadFactory ioThreadFactory = new ThreadFactoryBuilder().setNameFormat(THREAD_NAME_FORMAT).build();
    final IAccountManagerInternal accountManager = GuiceEJBInjectorHolder.getInjector()
        .getInstance(IAccountManagerInternal.class);
    final DISEndpointSupplier endpointSupplier = new AccountSpecificDISEndpointSupplier(accountManager);
    install(new DISClientModule(DIS_CLIENT_NAME, DIS_CLIENT_GROUP,
        AnalyticsMetricPublishRestClientDefaults.getDefaultRestClientConfig(), endpointSupplier, ioThreadFactory));
    install(new LifecycleModule());
  }
}
