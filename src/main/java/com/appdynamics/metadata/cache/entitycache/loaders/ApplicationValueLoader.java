/*
 * Loads application protos by id for the cache. AbstractValueLoader drives the load, and this
 * subclass supplies ApplicationCallbackHandler in two ways: as a handler bound to the registered
 * callback, and as a static converter that fills a collector map. Both ways preload each entity
 * before conversion.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.HashMap;
import java.util.List;

public class ApplicationValueLoader extends AbstractValueLoader<ApplicationProto.Application, ApplicationEntity> implements ValueLoaderCallbackSupport<Long, ApplicationProto.Application> {

    public ApplicationValueLoader(ApplicationDao applicationDao, IPersistenceManager pm, Preloader cache) {
        super(applicationDao, pm, cache);
    }

    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> ids, List<ApplicationEntity> entities) {
        // Passes the inherited callback and cache; the cache is needed here because the handler
        // preloads each entity in toProto.
        ApplicationCallbackHandler applicationCallbackHandler = new ApplicationCallbackHandler(ids, entities, callback, cache);
        return applicationCallbackHandler;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, ApplicationProto.Application> collector, List<Long> ids, List<ApplicationEntity> entities) {
        // Delegates so that application conversion, including preloading, stays only in
        // ApplicationCallbackHandler.
        ApplicationCallbackHandler.collectProtosFromEntities(collector, cache, ids, entities);

    }
}
