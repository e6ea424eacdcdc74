/*
 * Creates a new, empty TimestampedObject for each requested key without touching storage, so each
 * key gets its own instance.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimestampedObjectLoader<K, T> implements ValueLoader<K, TimestampedObject<T>> {

    @Override
    public Map<K, TimestampedObject<T>> load(Set<K> keys) {

        // One key returns an unmodifiable singleton map. Otherwise a presized HashMap is filled,
        // and it stays empty for an empty key set.
        if(keys.size() == 1){
            return Collections.singletonMap(keys.iterator().next(), new TimestampedObject<T>());
        }

        Map<K, TimestampedObject<T>> ret = new HashMap<K, TimestampedObject<T>>(keys.size());
        for(K key : keys){
            ret.put(key, new TimestampedObject<T>());
        }
        return ret;
    }

}
