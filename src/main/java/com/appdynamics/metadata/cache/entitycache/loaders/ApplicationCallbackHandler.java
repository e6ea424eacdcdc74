/*
 * Converts application entities into Application protos on behalf of the loaders by supplying the
 * toProto hook that EntityCallbackHandler calls. Each entity is passed to the preloader before
 * conversion. The static helper builds a handler without a callback and is used only to fill a
 * caller's collector.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Supports registration of a callback to receive fully populated values when the async load completes.  Also supports generation
 * of ApplicationProtos from entities.
 *
 */
public class ApplicationCallbackHandler extends EntityCallbackHandler<ApplicationEntity, ApplicationProto.Application> {

    public ApplicationCallbackHandler(List<Long> ids, List<ApplicationEntity> entities, ValueLoaderCallback<Long, ApplicationProto.Application> callbackValue, Preloader cacheValue) {
        super(ids, entities, callbackValue, cacheValue);
    }

    @Override
    protected ApplicationProto.Application toProto(ApplicationEntity application) {
        // The preloader is called on the entity before toProto, so every conversion needs a
        // non-null cache, including on the static path below.
        cache.preloadlazyEntities(application);
        return application.toProto();
    }

    public static void collectProtosFromEntities(HashMap<Long, ApplicationProto.Application> collector, Preloader cache, List<Long> ids, List<ApplicationEntity> applicationEntities) {
        // The callback is null on this path; only the cache is needed, for the preloading done in
        // toProto.
        ApplicationCallbackHandler applicationCallbackHandler = new ApplicationCallbackHandler(ids, applicationEntities,null, cache);
        collector.putAll(applicationCallbackHandler.createProtosAndFillMap());
    }
}
