/*
 * Looks up an id for each combination of entity type, entity id, key and type through the
 * diagnostic data DAO, inside a required transaction. Unlike the callback-supporting loaders in
 * this package, it registers no transaction listener and simply returns the map it builds.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.entitycache.EntityDefinitionAndAddKey;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class AddTypeLoader implements ValueLoader<
        EntityDefinitionAndAddKey, Long> {
    private final ApplicationDiagnosticDataDao dao;
    private final IPersistenceManager pm;

    public AddTypeLoader(ApplicationDiagnosticDataDao dao,
                         IPersistenceManager pm) {
        this.dao = dao;
        this.pm = pm;
    }

    @Override
    public Map<EntityDefinitionAndAddKey, Long> load(final Set<EntityDefinitionAndAddKey> keys) {
        return pm.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<EntityDefinitionAndAddKey, Long>, RuntimeException>() {
            @Override
            public Map<EntityDefinitionAndAddKey, Long> call() {
                // Empty input returns an immutable empty map without touching the DAO.
                if (keys.isEmpty()) {
                    return Collections.emptyMap();
                }
                final Map<EntityDefinitionAndAddKey, Long> map = new HashMap<EntityDefinitionAndAddKey, Long>();
                // Makes one DAO call per key, so n keys cost n queries. Whatever the DAO returns
                // for a key, including null, is stored under that key.
                for (EntityDefinitionAndAddKey key : keys) {
                    Long id = dao.getIdForEntity(key.getEntityType(), key.getEntityId(), key.getAddKey(), key.getAddType());
                    map.put(key, id);
                }
                return map;
            }
        });
    }
}
