/*
 * Contract for metric and account-wide id lookups, for running a Supplier under two transaction
 * wrappers, for registering a Runnable callback and a test-mode flag, and for creating
 * MetricDataReader instances.
 */
package com.appdynamics.metric.query.spi;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public interface TemporaryControllerBeansBridge {

    Map<Long, MetricProto.Metric> getMetricEntities(Set<Long> metricIds);

    Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical);

    Set<Long> getAllAppAgentAvailabilityMetricsForAccount(long accountId);

    Set<Long> getAllMachineAgentAvailabilityMetricsForAccount(long accountId);

    <T> T runWithinSupportsTransaction(Supplier<T> supplier);

    <T> T runWithinRequiredTransaction(Supplier<T> supplier);

    void registerSuccessfulTransactionListener(Runnable block);

    boolean isTestMode();

    /**
     * Each factory returns the MetricDataReader contract. Both take a parallel thread count and a
     * backend-query flag.
     */
    MetricDataReader createMySqlMetricDataReader(int parallelThreads, boolean backendQuery);

    MetricDataReader createMySqlZeroFillMetricDataReader(int parallelThreads, boolean backendQuery);

    void disablePermChecks();

    void reenablePermChecks();
}
