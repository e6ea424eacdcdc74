/*
 * Immutable pair of entity id and metric id with value-based equality, used as a map key or map
 * value by the caches in this package. Two nested Filter implementations test a tuple's metric id
 * or entity id against a set held by reference.
 */
package com.appdynamics.metadata.cache;

import com.google.common.primitives.Longs;

import java.util.Set;

public class EntityIdMetricIdTuple {
    private final long entityId;
    private final long metricId;

    public EntityIdMetricIdTuple(long entity, long metric) {
        this.entityId = entity;
        this.metricId = metric;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getMetricId() {
        return metricId;
    }

    @Override
    public int hashCode() {
        // Longs.hashCode folds the high 32 bits into the low 32. For example, (1, 2) hashes to 37
        // * 1 + 2 = 39, while (2, 1) gives 75, so swapping the ids changes the hash.
        return 37 * Longs.hashCode(entityId) + Longs.hashCode(metricId);
    }

    @Override
    public boolean equals(Object other) {
        // The instanceof check also returns false for null.
        if (other instanceof EntityIdMetricIdTuple) {
            EntityIdMetricIdTuple otherTuple = (EntityIdMetricIdTuple) other;
            return otherTuple.entityId == this.entityId && otherTuple.metricId == this.metricId;
        }

        return false;
    }

    public interface Filter {
        boolean matches(EntityIdMetricIdTuple entityIdMetricIdTuple);
    }

    public static class MetricMatchingFilter implements Filter {
        /**
         * The set is kept by reference, so later changes to it change what matches.
         */
        private final Set<Long> metricIds;

        public MetricMatchingFilter(Set<Long> metricIds) {
            this.metricIds = metricIds;
        }

        @Override
        public boolean matches(EntityIdMetricIdTuple entityIdMetricIdTuple) {
            return metricIds.contains(entityIdMetricIdTuple.getMetricId());
        }
    }

    public static class EntityMatchingFilter implements Filter {
        private final Set<Long> entityIds;

        public EntityMatchingFilter(Set<Long> entityIds) {
            this.entityIds = entityIds;
        }

        @Override
        public boolean matches(EntityIdMetricIdTuple entityIdMetricIdTuple) {
            return entityIds.contains(entityIdMetricIdTuple.getEntityId());
        }
    }
}
