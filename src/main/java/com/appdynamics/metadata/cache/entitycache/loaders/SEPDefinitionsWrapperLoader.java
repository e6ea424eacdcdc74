/*
 * Builds a fresh, empty ServiceEndpointDefinitionsWrapper for each requested key without touching
 * storage, so every key gets its own wrapper instance.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SEPDefinitionsWrapperLoader implements ValueLoader<Long, ServiceEndpointDefinitionsWrapper> {
    @Override
    public Map<Long, ServiceEndpointDefinitionsWrapper> load(Set<Long> keys) {

        // A single key takes the unmodifiable singleton-map shortcut. Larger sets fill a HashMap
        // presized to the key count. An empty set skips the loop and returns an empty HashMap.
        if(keys.size() == 1){
            return Collections.singletonMap(keys.iterator().next(), new ServiceEndpointDefinitionsWrapper());
        }

        Map<Long, ServiceEndpointDefinitionsWrapper> ret = new HashMap<Long, ServiceEndpointDefinitionsWrapper>(keys.size());
        for(Long key : keys){
            ret.put(key, new ServiceEndpointDefinitionsWrapper());
        }
        return ret;
    }
}
