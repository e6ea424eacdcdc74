/*
 * Immutable key naming one metric map by entity type, map type and key type, fit for hash-based
 * maps. equals compares the three enum fields by identity and hashCode hashes the same three, so
 * keys built from equal values are interchangeable; toString joins them with slashes.
 */
package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Objects;

/**
 * Identifies one metric map of the cache: entity type, map kind and key kind.
 */
public final class MetricMetadataKey {

    private final EntityType entityType;
    private final CacheMetaData.MapType mapType;
    private final CacheMetaData.Type type;

    public MetricMetadataKey(EntityType entityType, CacheMetaData.MapType mapType, CacheMetaData.Type type) {
        this.entityType = entityType;
        this.mapType = mapType;
        this.type = type;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public CacheMetaData.MapType getMapType() {
        return mapType;
    }

    public CacheMetaData.Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also turns away null.
        if (!(o instanceof MetricMetadataKey)) {
            return false;
        }
        MetricMetadataKey that = (MetricMetadataKey) o;
        return entityType == that.entityType && mapType == that.mapType && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityType, mapType, type);
    }

    @Override
    public String toString() {
        return entityType + "/" + mapType + "/" + type;
    }
}
