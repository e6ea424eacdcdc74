/*
 * Tier loader built on AbstractValueLoader that supplies two tier-specific hooks. One creates a
 * TierCallbackHandler that reports to the registered callback. The other collects Tier protos
 * straight into a map. Both pass along the Preloader, so lazy associations are loaded before each
 * entity is converted.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.util.HashMap;
import java.util.List;

public class TierValueLoader extends AbstractValueLoader<TierProto.Tier, ApplicationComponentEntity>
implements ValueLoaderCallbackSupport<Long, TierProto.Tier> {

    public TierValueLoader(ApplicationComponentDao dao,
            IPersistenceManager pm, Preloader cache) {
        super(dao, pm, cache);
    }

    /**
     * The inherited callback field is read when the handler is created and passed in by value. A
     * callback registered later does not reach a handler that already exists.
     */
    @Override
    protected AbstractCallbackHandler createCallbackHandler(
            List<Long> ids, List<ApplicationComponentEntity> entities) {
        TierCallbackHandler handler =
                new TierCallbackHandler(ids, entities, callback, cache);
        return handler;
    }

    /**
     * Delegates to the static helper, which builds its handler without a callback and merges the
     * protos into collector.
     */
    @Override
    protected void collectProtosFromEntities(HashMap<Long, TierProto.Tier> collector,
            List<Long> ids, List<ApplicationComponentEntity> entities) {
        TierCallbackHandler.collectProtosFromEntities(collector, cache, ids,
                entities);
    }

}
