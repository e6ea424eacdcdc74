/*
 * Static helpers that copy the entity type and id from one IEntityDefinition implementation into
 * another; the class has no instances.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Conversions between controller entity definitions and metric query entity definitions.
 */
public final class MetricQueryEntityDefinitionUtils {

    private MetricQueryEntityDefinitionUtils() {
    }

    public static MetricQueryEntityDefinition toMetricQueryEntityDefinition(IEntityDefinition definition) {
        // A null definition throws NullPointerException here, unlike toEntityDefinition below.
        return new MetricQueryEntityDefinition(definition.getEntityType(), definition.getEntityId());
    }

    /** Keeps the iteration order of the given set. */
    public static Set<MetricQueryEntityDefinition> toMetricQueryEntityDefinitions(Set<? extends IEntityDefinition> definitions) {
        // Inputs with the same type and id collapse into one entry, because the converted objects
        // are equal by type and id.
        Set<MetricQueryEntityDefinition> result = new LinkedHashSet<>();
        for (IEntityDefinition definition : definitions) {
            result.add(toMetricQueryEntityDefinition(definition));
        }
        return result;
    }

    /** Null stays null. */
    public static EntityDefinition toEntityDefinition(IEntityDefinition definition) {
        return definition == null ? null : new EntityDefinition(definition.getEntityType(), definition.getEntityId());
    }
}
