/*
 * Holds the aggregates of one metric time slice together with the single value they roll up to,
 * built through a mutable Builder. Callers set the aggregates first and then call rollupIndividual
 * or rollupCluster, which overwrite value from sum, count, current and group count. Setting
 * aggregates after the rollup leaves value stale. Fields that are never set stay 0, and build
 * copies the builder's fields into a new instance.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

/**
 * Immutable value of one metric time slice: the raw aggregates and the value they roll up to.
 */
public final class MetricValueV2 {

    private final long value;
    private final long min;
    private final long max;
    private final long sum;
    private final long count;
    private final long current;
    private final long groupCount;
    private final int occurrences;

    /**
     * Every field is copied, so later changes to the builder do not reach an instance already
     * built.
     */
    private MetricValueV2(Builder builder) {
        this.value = builder.value;
        this.min = builder.min;
        this.max = builder.max;
        this.sum = builder.sum;
        this.count = builder.count;
        this.current = builder.current;
        this.groupCount = builder.groupCount;
        this.occurrences = builder.occurrences;
    }

    public long getValue() {
        return value;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public long getSum() {
        return sum;
    }

    public long getCount() {
        return count;
    }

    public long getCurrent() {
        return current;
    }

    public long getGroupCount() {
        return groupCount;
    }

    public int getOccurrences() {
        return occurrences;
    }

    @Override
    public String toString() {
        return "MetricValueV2[value=" + value + ", min=" + min + ", max=" + max + ", sum=" + sum + ", count=" + count
                + ", current=" + current + ", groupCount=" + groupCount + ", occurrences=" + occurrences + "]";
    }

    /**
     * Each setter returns this so calls chain. build may be called more than once, and each call
     * snapshots the fields as they are then.
     */
    public static class Builder {
        private long value;
        private long min;
        private long max;
        private long sum;
        private long count;
        private long current;
        private long groupCount;
        private int occurrences;

        /** Metrics of single nodes are rolled up over time only; others also across the group. */
        public static boolean isIndividualMetric(EntityType entityType) {
            // Only the node entity type counts as individual; every other type returns false.
            return entityType == EntityType.APPLICATION_COMPONENT_NODE;
        }

        public Builder setValue(long value) {
            this.value = value;
            return this;
        }

        public Builder setMin(long min) {
            this.min = min;
            return this;
        }

        public Builder setMax(long max) {
            this.max = max;
            return this;
        }

        public Builder setSum(long sum) {
            this.sum = sum;
            return this;
        }

        public Builder setCount(long count) {
            this.count = count;
            return this;
        }

        public Builder setCurrent(long current) {
            this.current = current;
            return this;
        }

        public Builder setGroupCount(long groupCount) {
            this.groupCount = groupCount;
            return this;
        }

        public Builder setOccurrences(int occurrences) {
            this.occurrences = occurrences;
            return this;
        }

        /**
         * Sets the value from the aggregates: the average (sum over count, 0 without counts), the
         * sum, or the current value.
         */
        public Builder rollupIndividual(MetricTimeRollupType timeRollupType) {
            // Example with sum 10 and count 4: AVERAGE gives 2, because integer division
            // truncates. With count 0 it gives 0 instead of dividing by zero.
            this.value = timeRollup(timeRollupType, sum, count, current);
            return this;
        }

        /**
         * Like {@link #rollupIndividual}, but a sum or current value of an individual cluster
         * rollup is shared out over the group count.
         */
        public Builder rollupCluster(MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType) {
            long rolledUp = timeRollup(timeRollupType, sum, count, current);
            // Averages are left as they are, and so are sums and currents of any cluster rollup
            // type other than INDIVIDUAL.
            if (clusterRollupType == MetricClusterRollupType.INDIVIDUAL && timeRollupType != MetricTimeRollupType.AVERAGE) {
                // Example: SUM with sum 90 and group count 3 gives 30. A group count of 0 gives 0
                // rather than an ArithmeticException.
                rolledUp = groupCount == 0 ? 0 : rolledUp / groupCount;
            }
            this.value = rolledUp;
            return this;
        }

        private static long timeRollup(MetricTimeRollupType timeRollupType, long sum, long count, long current) {
            switch (timeRollupType) {
                case SUM:
                    return sum;
                case CURRENT:
                    return current;
                default:
                    // Every type other than SUM and CURRENT, AVERAGE included, falls through to
                    // the average.
                    return count == 0 ? 0 : sum / count;
            }
        }

        public MetricValueV2 build() {
            return new MetricValueV2(this);
        }
    }
}
