/*
 * Guice assisted-inject factory for stats calculators: the generated implementation passes these
 * call arguments into each calculator's @Assisted constructor parameters and injects the rest. The
 * four health flags share a type, so they are told apart by @Assisted name, which must match the
 * calculator constructor; metric-name sets may be null.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.google.inject.assistedinject.Assisted;

import java.util.Set;

import javax.annotation.Nullable;

public interface HierarchialStatsCalculatorFactory
{
    HealthMetricsStatsCalculator createHealthMetricsStatsCalculator(
        @Assisted("includeOnlyNodePerformanceStateSummaries") boolean includeOnlyNodePerformanceStateSummaries,
        @Assisted("bFetchMachineAvailabilityMetrics") boolean bFetchMachineAvailabilityMetrics,
        @Assisted("bFetchAppAvailabilityMetrics") boolean bFetchAppAvailabilityMetrics,
        @Assisted("bFetchHealthStats") boolean bFetchHealthStats);
    CLRMemoryStatsCalculator createCLRMemoryStatsCalculator(@Nullable Set<String> metricNames);
    JVMMemoryStatsCalculator createJVMMemoryStatsCalculator(@Nullable Set<String> metricNames);
    HardwareStatsCalculator createHardwareStatsCalculator(@Nullable Set<String> metricNames);
}
