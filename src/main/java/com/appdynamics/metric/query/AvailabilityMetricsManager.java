/*
 * Merges availability metric names from every injected specifier into immutable app, machine and
 * combined sets, once, at construction. All queries afterwards are exact-string membership checks
 * against those fixed sets, so names from specifiers do not change after startup. With no
 * specifiers, every set is empty and every check returns false.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;

/**
 * This class provides API to the collection of availability metrics in the system.
 * For dynamic additions, implement {@link IAvailabilityMetricSpecifier}.
 */
@Singleton
public class AvailabilityMetricsManager {

    private final Set<String> machineMetricNames;
    private final Set<String> appMetricNames;
    private final Set<String> allMetricNames;
    private Set<IAvailabilityMetricSpecifier> metricSpecifiers;

    @Inject
    AvailabilityMetricsManager(Set<IAvailabilityMetricSpecifier> metricSpecifiers) {
        this.metricSpecifiers = metricSpecifiers;

        ImmutableSet.Builder<String> appMetricsSetBuilder = new ImmutableSet.Builder<>();
        ImmutableSet.Builder<String> machineMetricsSetBuilder = new ImmutableSet.Builder<>();

        // ImmutableSet.Builder ignores repeats, so a name listed by two specifiers appears once.
        // For example, two specifiers both giving "Agent|App|Availability" produce a single app
        // entry.
        for (IAvailabilityMetricSpecifier specifier : this.metricSpecifiers) {
            appMetricsSetBuilder.addAll(specifier.getAppAvailabilityMetricNames());
            machineMetricsSetBuilder.addAll(specifier.getMachineAvailabilityMetricNames());
        }
        appMetricNames = appMetricsSetBuilder.build();
        machineMetricNames = machineMetricsSetBuilder.build();

        // The combined set is built from the finished app and machine sets. A name present in both
        // categories is kept only once.
        ImmutableSet.Builder<String> allMetricsSetBuilder = new ImmutableSet.Builder<>();
        allMetricsSetBuilder.addAll(appMetricNames);
        allMetricsSetBuilder.addAll(machineMetricNames);
        allMetricNames = allMetricsSetBuilder.build();
    }

    public Set<String> getAppAvailabilityMetricNames() {
        return appMetricNames;
    }

    public Set<String> getMachineAvailabilityMetricNames() { return machineMetricNames; }

    public Set<String> getAvailabilityMetricNames() {
        return allMetricNames;
    }

    /**
     * The match is exact and case-sensitive against the full metric name, with no pattern or
     * prefix handling.
     */
    public boolean isAppAvailabilityMetric(final String fullyQualifiedMetricName) {
        final Set<String> metricNames = getAppAvailabilityMetricNames();
        return metricNames.contains(fullyQualifiedMetricName);
    }

    public boolean isMachineAvailabilityMetric(final String fullyQualifiedMetricName) {
        final Set<String> metricNames = getMachineAvailabilityMetricNames();
        return metricNames.contains(fullyQualifiedMetricName);
    }

    /**
     * Checks the metric's name against the app set first, then the machine set. The result is the
     * same as membership in the combined set.
     */
    public boolean isAvailabilityMetric(MetricProto.Metric metric) {
        return isAppAvailabilityMetric(metric.getName()) || isMachineAvailabilityMetric(metric.getName());
    }
}
