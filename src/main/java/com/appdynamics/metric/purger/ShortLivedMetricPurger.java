package com.appdynamics.metric.purger;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.events.ShortLivedMetricEvent;

import java.sql.SQLException;
import java.util.List;

/**
 * Collects metric ids reported by short-lived metric events and deletes them on later purge runs,
 * together with metrics matched by stored name patterns. Patterns are kept per account, and the
 * system account's patterns apply to every application. forcePurgeMetrics runs the same purge with
 * the clock moved ahead, so metrics still counted as live become stale.
 */
public interface ShortLivedMetricPurger {

    /**
     * purge stale metrics.
     *
     * @param purgerStrategyBuilder purge strategy builder
     * @return number of purged metrics
     * @throws ServerException   general server error
     * @throws SQLException      database error
     */
    int purgeStaleMetrics(MetricPurgerStrategyBuilder purgerStrategyBuilder) throws ServerException, SQLException;

    /**
     * process the short live metric event by merely storing the metric ids in memory for later clean up time.
     *
     * @param event short lived metric event
     */
    void processEvent(ShortLivedMetricEvent event);

    /**
     * get metric purge pattern for system account
     *
     * @return metric purge pattern
     */
    List<String> getMetricPatterns();

    /**
     * get metric purge pattern for given account id
     *
     * @param accountId account id
     * @return metric purge pattern
     */
    List<String> getMetricPatterns(long accountId);

    /**
     * update metric purge pattern for the system account.
     *
     * @param metricPattern metric purge pattern
     */
    void updateMetricPatterns(List<String> metricPattern);

    /**
     * update metric purge pattern for given account id.
     *
     * @param accountId     account id
     * @param metricPattern metric purge pattern
     */
    void updateMetricPatterns(long accountId, List<String> metricPattern);

    /**
     *  clear all internal data
     */
    void clear();

    /**
     * Force purge stale metrics.
     *
     * @param purgerStrategyBuilder purge step builder
     * @return number of purged metrics
     * @throws ServerException   server exception
     * @throws SQLException      database error
     */
    int forcePurgeMetrics(MetricPurgerStrategyBuilder purgerStrategyBuilder) throws ServerException, SQLException;
}
