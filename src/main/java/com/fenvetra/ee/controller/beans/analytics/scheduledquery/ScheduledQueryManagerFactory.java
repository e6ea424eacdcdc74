/*
 * Creates scheduled query managers: newManager passes the entity manager, metric query manager,
 * batch size and metric service client unchanged to a new DefaultScheduledQueryManager.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery;

import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduledQueryManagerFactory
{
  private static final Logger log = LoggerFactory.getLogger(ScheduledQueryManagerFactory.class);

  /**
   * Every call builds a separate instance, and nothing is cached or shared between calls.
   */
  public AnalyticsScheduledQueryManager newManager(final EntityManager entityManager,
                                  final IMetricQueryManager metricQueryManager,
                                  final int batchSize,
                                  final MetricServiceClient metricServiceClient) {
    return new DefaultScheduledQueryManager(entityManager,metricQueryManager, batchSize, metricServiceClient);
  }
}
