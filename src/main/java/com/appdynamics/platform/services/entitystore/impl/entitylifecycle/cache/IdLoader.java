/*
 * Loads entities for a batch of entity references in one entity helper call, for use as the id
 * cache's miss loader.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache value loader for loading entities for entityId
 *
 * @param <I> Entity Id
 * @param <V> Entity Value
 */
public class IdLoader<I extends EntityId, V extends Entity<I, ?>> implements ValueLoader<EntityReference<I>, V> {

    private final EntityHelper store;
    private final Class<V> type;
    private static final Logger logger = LoggerFactory.getLogger(IdLoader.class);

    IdLoader(EntityHelper store, Class<V> type) {
        this.store = store;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<EntityReference<I>, V> load(Set<EntityReference<I>> set) {
        int size = set.size();
        // An empty request returns an empty map without calling the entity helper.
        if (size == 0) {
            return Collections.emptyMap();
        }
        Map<EntityReference<I>, V> results = new HashMap<>(size);
        // Every requested reference is first mapped to null, so references with no stored entity
        // still appear in the result.
        for (EntityReference<I> key : set) {
            results.put(key, null);
        }

        // One batch call fetches all requested entities of the loader's class.
        @SuppressWarnings("unchecked") Collection<V> entities =
                store.getEntitiesByReferencesForWrite(set, type);

        // Results are keyed by each entity's own reference; for example, requesting r1 and r2 when
        // only r1's entity exists gives {r1=entity, r2=null}.
        for (V entity : entities) {
            EntityReference<I> key = entity.getEntityReference();

            results.put(key, entity);
        }
        return results;
    }
}
