package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.Injector;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializing DIS requires a new guice injector to be created which happens when this bean is called for the first time.
 */
@NotThreadSafe
public class AnalyticsMetricsDISPublisherHolder {
  private static final Logger log = LoggerFactory.getLogger(AnalyticsMetricsDISPublisherHolder.class);
  private static AnalyticsMetricsDISPublisher disPublisher;

  public static AnalyticsMetricsDISPublisher get() {
    if (disPublisher == null) {
      initialize();
    }
    return disPublisher;
  }

  private static void initialize() {
    // The child injector layers the DIS client bindings over the parent's. Initializing the
    // publisher starts those services.
    final Injector injector = GuiceEJBInjectorHolder.getInjector().createChildInjector(new AnalyticsMetricPublishModule());
    disPublisher = injector.getInstance(AnalyticsMetricsDISPublisher.class);
    disPublisher.initialize();
    log.info("ID000608 : AnalyticsMetricPublishModule initialised");
  }
}
