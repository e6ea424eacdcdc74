/*
 * Turns machine-instance entities into their protobuf form for the entity cache, building on the
 * generic EntityCallbackHandler. Each entity's lazy associations are preloaded through the shared
 * Preloader before conversion. A static helper runs the same conversion with no cache callback,
 * just to fill a caller's map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.HashMap;
import java.util.List;

public class MachineInstanceCallbackHandler extends EntityCallbackHandler<MachineInstanceEntity, MachineInstanceProto.MachineInstance>{

    public MachineInstanceCallbackHandler(List<Long> applicationIds, List<MachineInstanceEntity> entities, ValueLoaderCallback<Long, MachineInstanceProto.MachineInstance> callbackValue, Preloader cacheValue) {
        super(applicationIds, entities, callbackValue, cacheValue);
    }

    /**
     * Preloading runs before entity.toProto(), so the associations the Preloader loads are in
     * place when the proto is built.
     */
    @Override
    protected MachineInstanceProto.MachineInstance toProto(MachineInstanceEntity entity) {
        cache.preloadlazyEntities(entity);
        return entity.toProto();
    }

    /**
     * Passes a null callback, so the handler serves only for conversion; putAll overwrites any
     * entries already in collector under the same keys.
     */
    public static void collectProtosFromEntities(HashMap<Long, MachineInstanceProto.MachineInstance> collector, Preloader cache, List<Long> applicationIds,
                                                 List<MachineInstanceEntity> entities) {
        MachineInstanceCallbackHandler handler = new MachineInstanceCallbackHandler(applicationIds, entities, null, cache);
        collector.putAll(handler.createProtosAndFillMap());
    }
}
