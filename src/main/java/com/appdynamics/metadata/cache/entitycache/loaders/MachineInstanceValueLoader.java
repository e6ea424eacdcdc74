/*
 * Loads machine instances into the entity cache by plugging machine-instance conversion into
 * AbstractValueLoader, which receives the DAO, persistence manager and Preloader. Both hooks
 * delegate to MachineInstanceCallbackHandler. One builds a handler tied to the registered
 * callback, and the other fills a collector map with no callback.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.HashMap;
import java.util.List;

public class MachineInstanceValueLoader extends AbstractValueLoader<MachineInstanceProto.MachineInstance, MachineInstanceEntity> implements ValueLoaderCallbackSupport<Long, MachineInstanceProto.MachineInstance> {

    public MachineInstanceValueLoader(MachineInstanceDao dao, IPersistenceManager pm, Preloader cache) {
        super(dao, pm, cache);
    }

    /**
     * Uses the inherited callback field, so the handler notifies whichever callback is registered
     * at the moment it is created.
     */
    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> applicationIds, List<MachineInstanceEntity> entities) {
        MachineInstanceCallbackHandler handler = new MachineInstanceCallbackHandler(applicationIds, entities, callback, cache);
        return handler;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, MachineInstanceProto.MachineInstance> collector, List<Long> ids, List<MachineInstanceEntity> entities) {
        MachineInstanceCallbackHandler.collectProtosFromEntities(collector, cache, ids, entities);
    }

}
