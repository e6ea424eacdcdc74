/*
 * Converts node entities into Node protobufs for the entity cache through EntityCallbackHandler.
 * Each entity's lazy associations are preloaded through the shared Preloader before toProto runs.
 * A static helper builds a handler with a null callback purely to fill a caller's map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.NodeProto.Node;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.HashMap;
import java.util.List;

public class NodeCallbackHandler extends EntityCallbackHandler<ApplicationComponentNodeEntity, Node> {

    public NodeCallbackHandler(List<Long> applicationIds, List<ApplicationComponentNodeEntity> entities, ValueLoaderCallback<Long, Node> callbackValue, Preloader cacheValue) {
        super(applicationIds, entities, callbackValue, cacheValue);
    }

    /**
     * The preload call must come first so that entity.toProto() sees the associations the
     * Preloader has loaded.
     */
    @Override
    protected Node toProto(ApplicationComponentNodeEntity entity) {
        cache.preloadlazyEntities(entity);
        return entity.toProto();
    }

    /**
     * putAll merges into collector and overwrites any entries already present under the same key.
     */
    public static void collectProtosFromEntities(HashMap<Long, Node> collector, Preloader cache, List<Long> applicationIds,
                                                 List<ApplicationComponentNodeEntity> entities) {
        NodeCallbackHandler handler = new NodeCallbackHandler(applicationIds, entities, null, cache);
        collector.putAll(handler.createProtosAndFillMap());
    }
}
