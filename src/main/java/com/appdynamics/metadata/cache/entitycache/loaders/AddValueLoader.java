/*
 * Loads Add protos by id through AbstractValueLoader, then drops those whose entity type
 * BaseMetadataCache does not accept for caching. Conversion is delegated to AddCallbackHandler in
 * two ways: handlers that carry the inherited callback, and direct collection of entities into a
 * map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.BaseMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EntityTypeHelper;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddValueLoader extends
        AbstractValueLoader<AddProto.Add, ApplicationDiagnosticDataEntity> {

    public AddValueLoader(ApplicationDiagnosticDataDao dao, IPersistenceManager pm, Preloader cache) {
        super(dao, pm, cache);
    }

    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> ids, List<ApplicationDiagnosticDataEntity> entities) {
        AddCallbackHandler addCallbackHandler = new AddCallbackHandler(ids, entities, callback, cache);
        return addCallbackHandler;
    }

    @Override
    public Map<Long, AddProto.Add> load(final Set<Long> keys) {
        // The map returned by the base load is filtered in place, so it must be mutable. Null
        // values are skipped and stay in the result.
        final Map<Long, AddProto.Add> addProtoMap = super.load(keys);
        final Set<Long> keysToRemove = new HashSet<Long>();
        for (AddProto.Add add: addProtoMap.values()) {
            if (add != null) {
                EntityType entityType = EntityTypeHelper.fromOrdinal(add.getEntityType());
                if(!BaseMetadataCache.includeADDProtoInCache(entityType)){
                    // Removal uses the proto's own id, which must equal its map key for the entry
                    // to be dropped.
                    keysToRemove.add(add.getId());
                }
            }
        }
        // Ids are collected first and removed afterwards, because removing entries while iterating
        // the values view would throw ConcurrentModificationException.
        addProtoMap.keySet().removeAll(keysToRemove);
        return addProtoMap;
    }

    @Override
    protected void collectProtosFromEntities(HashMap<Long, AddProto.Add> collector, List<Long> ids, List<ApplicationDiagnosticDataEntity> entities) {
        AddCallbackHandler.collectProtosFromEntities(collector, cache, ids, entities);
    }
}
