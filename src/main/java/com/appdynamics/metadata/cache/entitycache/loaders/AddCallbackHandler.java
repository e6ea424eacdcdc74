/*
 * Converts diagnostic data entities into Add protos on behalf of the loaders.
 * EntityCallbackHandler does the generic work, and this class supplies its toProto conversion
 * hook. The static helper builds a handler without a callback, so that path only fills a caller's
 * collector.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Supports registration of a callback to receive fully populated values when the async load completes.  Also supports generation
 * of AddProtos from entities.
 *
 */
public class AddCallbackHandler extends EntityCallbackHandler<ApplicationDiagnosticDataEntity, AddProto.Add> {

    public AddCallbackHandler(List<Long> ids, List<ApplicationDiagnosticDataEntity> entities, ValueLoaderCallback<Long, AddProto.Add> callbackValue, Preloader cacheValue) {
        super(ids, entities, callbackValue, cacheValue);
    }

    @Override
    protected AddProto.Add toProto(ApplicationDiagnosticDataEntity add) {
        // A plain conversion with no preloading, unlike the application handler.
        return add.toProto();
    }

    public static void collectProtosFromEntities(HashMap<Long, AddProto.Add> collector, Preloader cache, List<Long> ids, List<ApplicationDiagnosticDataEntity> entities) {
        // A null callback is passed because this path only gathers protos. putAll overwrites any
        // entries the collector already holds for the same ids.
        AddCallbackHandler addCallbackHandler = new AddCallbackHandler(ids, entities, null, cache);
        collector.putAll(addCallbackHandler.createProtosAndFillMap());
    }
}
