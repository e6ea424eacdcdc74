/*
 * Loads agent protos by id for the cache. AbstractValueLoader drives the load, and this subclass
 * plugs in AgentCallbackHandler in two ways: as a handler bound to the registered callback, and as
 * a static converter that fills a collector map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.platform.apm.db.AgentDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.AgentEntity;

import java.util.HashMap;
import java.util.List;

public class AgentValueLoader extends AbstractValueLoader<AgentProto.Agent, AgentEntity> implements ValueLoaderCallbackSupport<Long, AgentProto.Agent> {

    public AgentValueLoader(AgentDao agentDao, IPersistenceManager pm, Preloader cache) {
        super(agentDao, pm, cache);
    }

    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> ids, List<AgentEntity> entities) {
        // Uses the callback and cache fields inherited from the base class, so the handler reports
        // to the callback registered on this loader when the handler is built.
        AgentCallbackHandler agentCallbackHandler = new AgentCallbackHandler(ids, entities, callback, cache);
        return agentCallbackHandler;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, AgentProto.Agent> collector, List<Long> ids, List<AgentEntity> entities) {
        // Delegates so that agent conversion rules stay only in AgentCallbackHandler.
        AgentCallbackHandler.collectProtosFromEntities(collector, cache, ids, entities);
    }
}
