/*
 * Resolves a batch of natural references to entity references for the natural key cache. It loads
 * the matching entities in one entity helper call and keeps only their references.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache value loader for loading entityId for naturalKey
 *
 * @param <I> Entity Id type
 * @param <K> {@link NaturalKey}  type
 */
public class NaturalKeyLoader<I extends EntityId, K extends NaturalKey, E extends Entity<I, K>> implements
        ValueLoader<EntityNaturalReference<K>, EntityReference<I>> {

    private final EntityHelper entityHelper;
    private final Class<E> type;
    private static final Logger logger = LoggerFactory.getLogger(NaturalKeyLoader.class);

    NaturalKeyLoader(EntityHelper entityHelper, Class<E> type) {
        this.entityHelper = entityHelper;
        this.type = type;
    }


    @Override
    public Map<EntityNaturalReference<K>, EntityReference<I>> load(Set<EntityNaturalReference<K>> set) {

        int size = set.size();
        // An empty set returns an empty map and skips the entity helper.
        if (size == 0) {
            return Collections.emptyMap();
        }
        Map<EntityNaturalReference<K>, EntityReference<I>> results = new HashMap<>(size);
        // Pre-filling with null keeps every requested natural reference in the result, found or
        // not.
        for (EntityNaturalReference<K> key : set) {
            results.put(key, null);
        }

        // Full entities of the loader's class are fetched, even though only their two references
        // are kept.
        @SuppressWarnings("unchecked") Collection<E> entities =
                entityHelper.getEntitiesByNaturalReferencesForWrite(set, type);

        for (E entity : entities) {
            EntityReference<I> entityReference = entity.getEntityReference();
            // Each entity is filed under its own natural reference and mapped to its entity
            // reference; for example, asking for n1 and n2 when only n1 matches an entity with
            // reference r1 gives {n1=r1, n2=null}.
            results.put(entity.getNaturalReference(), entityReference);
        }

        return results;
    }
}
