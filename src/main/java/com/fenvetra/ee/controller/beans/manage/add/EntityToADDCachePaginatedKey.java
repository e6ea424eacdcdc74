/*
 * Identifies one cached page by entity type, entity id, start offset and page size. Two keys match
 * only when all four agree, so each page of the same entity is cached and expires on its own.
 */
package com.fenvetra.ee.controller.beans.manage.add;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/*
 * Uses a non-entity definition as the cache key.
 */
public class EntityToADDCachePaginatedKey {
    private final MemoryEfficientEntityDefinition entityDefinition;
    private final int startPosition;
    private final int maxResults;

    public EntityToADDCachePaginatedKey(EntityDefinition entityDefinition, int startPosition, int maxResults) {
        // Only type and id are copied, so other fields of the given definition never affect key
        // equality or hashing.
        this.entityDefinition = new MemoryEfficientEntityDefinition(entityDefinition.getEntityType(), entityDefinition.getEntityId());
        this.startPosition = startPosition;
        this.maxResults = maxResults;
    }

    MemoryEfficientEntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    int getStartPosition() {
        return startPosition;
    }

    int getMaxResults() {
        return maxResults;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EntityToADDCachePaginatedKey)) return false;

        EntityToADDCachePaginatedKey that = (EntityToADDCachePaginatedKey) other;

        // The cheap int checks run first, and the definition comparison is reached only when both
        // match.
        if (startPosition != that.startPosition) return false;
        if (maxResults != that.maxResults) return false;
        return entityDefinition.equals(that.entityDefinition);

    }

    @Override
    public int hashCode() {
        // Folds the three parts with the usual multiplier 31, consistent with equals over the same
        // fields.
        int result = entityDefinition.hashCode();
        result = 31 * result + startPosition;
        result = 31 * result + maxResults;
        return result;
    }
}
