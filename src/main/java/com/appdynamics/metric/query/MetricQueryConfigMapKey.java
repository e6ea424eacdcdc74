/*
 * Immutable key of an application id, a metric tree root type and a set of config entities,
 * compared by value so it can key maps and caches. The factory methods cover no entity, a single
 * entity or a whole set, and a null set becomes the empty set.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Key of the metric configuration map: an application, a metric tree root and the configuration
 * entities under it (none for the whole root).
 */
public final class MetricQueryConfigMapKey {

    private final long applicationId;
    private final MetricTreeRootType rootType;
    private final Set<MemoryEfficientEntityDefinition> configEntities;

    private MetricQueryConfigMapKey(long applicationId, MetricTreeRootType rootType,
                                    Set<MemoryEfficientEntityDefinition> configEntities) {
        this.applicationId = applicationId;
        this.rootType = rootType;
        // The set is wrapped as an unmodifiable view over the caller's set. Callers must not
        // change that set afterwards, because equality and the hash code depend on it.
        this.configEntities = Collections.unmodifiableSet(configEntities);
    }

    public static MetricQueryConfigMapKey create(long applicationId, MetricTreeRootType rootType) {
        return new MetricQueryConfigMapKey(applicationId, rootType, Collections.<MemoryEfficientEntityDefinition>emptySet());
    }

    public static MetricQueryConfigMapKey create(long applicationId, MetricTreeRootType rootType,
                                                 MemoryEfficientEntityDefinition configEntity) {
        return new MetricQueryConfigMapKey(applicationId, rootType, Collections.singleton(configEntity));
    }

    public static MetricQueryConfigMapKey create(long applicationId, MetricTreeRootType rootType,
                                                 Set<MemoryEfficientEntityDefinition> configEntities) {
        // null: no config entities to narrow the metrics to
        return new MetricQueryConfigMapKey(applicationId, rootType,
                configEntities == null ? Collections.<MemoryEfficientEntityDefinition>emptySet() : configEntities);
    }

    public long getApplicationId() {
        return applicationId;
    }

    public MetricTreeRootType getRootType() {
        return rootType;
    }

    public Set<MemoryEfficientEntityDefinition> getConfigEntities() {
        return configEntities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricQueryConfigMapKey)) {
            return false;
        }
        MetricQueryConfigMapKey that = (MetricQueryConfigMapKey) o;
        // Set equality ignores order, so keys with the same entities in a different order are
        // equal.
        return applicationId == that.applicationId && rootType == that.rootType && configEntities.equals(that.configEntities);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, which keeps equal keys in the same
        // bucket.
        return Objects.hash(applicationId, rootType, configEntities);
    }

    @Override
    public String toString() {
        // Joins the application id, root type and entity set with colons.
        return applicationId + ":" + rootType + ":" + configEntities;
    }
}
