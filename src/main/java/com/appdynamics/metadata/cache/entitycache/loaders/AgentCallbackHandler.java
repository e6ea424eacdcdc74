/*
 * Converts agent entities into Agent protos on behalf of the loaders by supplying the toProto hook
 * that EntityCallbackHandler calls. The static helper passes no callback, so that path only fills
 * a caller's collector.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.AgentEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Supports registration of a callback to receive fully populated values when the async load completes.  Also supports generation
 * of AgentProtos from entities.
 *
 */
public class AgentCallbackHandler extends EntityCallbackHandler<AgentEntity, AgentProto.Agent> {

    public AgentCallbackHandler(List<Long> ids, List<AgentEntity> entities, ValueLoaderCallback<Long, AgentProto.Agent> callbackValue, Preloader cacheValue) {
        super(ids, entities, callbackValue, cacheValue);
    }

    @Override
    protected AgentProto.Agent toProto(AgentEntity agent) {
        // A direct conversion; no preloading happens before toProto here.
        return agent.toProto();
    }

    public static void collectProtosFromEntities(HashMap<Long, AgentProto.Agent> collector, Preloader cache, List<Long> ids, List<AgentEntity> entities) {
        // A null callback is passed because this path only gathers protos. putAll overwrites
        // existing collector entries that have the same ids.
        AgentCallbackHandler agentCallbackHandler = new AgentCallbackHandler(ids, entities, null, cache);
        collector.putAll(agentCallbackHandler.createProtosAndFillMap());
    }
}
