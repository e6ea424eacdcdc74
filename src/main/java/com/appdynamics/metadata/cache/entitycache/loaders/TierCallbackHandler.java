/*
 * Converts application component entities into Tier protos for the entity callback machinery.
 * Before each conversion it asks the Preloader to load the entity's lazy associations, so toProto
 * can read them. The static helper runs the same conversion without a callback and merges the
 * resulting protos into a caller's map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.util.HashMap;
import java.util.List;

public class TierCallbackHandler extends EntityCallbackHandler<ApplicationComponentEntity, TierProto.Tier> {

    public TierCallbackHandler(List<Long> ids, List<ApplicationComponentEntity> entities,
                               ValueLoaderCallback<Long, TierProto.Tier> callbackValue, Preloader cacheValue) {
        super(ids, entities, callbackValue, cacheValue);
    }

    @Override
    protected TierProto.Tier toProto(ApplicationComponentEntity entity) {
        // Preloading must happen before toProto so that any lazy associations the conversion reads
        // are already loaded.
        cache.preloadlazyEntities(entity);
        return entity.toProto();
    }


    public static void collectProtosFromEntities(HashMap<Long, TierProto.Tier> collector, Preloader cache,
            List<Long> ids, List<ApplicationComponentEntity> componentEntities) {
        // The callback is null here because the handler is used only through
        // createProtosAndFillMap. putAll overwrites any entries already in collector that have the
        // same ids.
        TierCallbackHandler handler = new TierCallbackHandler(ids, componentEntities, null, cache);
        collector.putAll(handler.createProtosAndFillMap());
    }
}
