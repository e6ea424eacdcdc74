/*
 * Loads user identities as protobuf messages, by user id through load and separately by mapped
 * entity id. load queries the DAO once per key, each query in its own SUPPORTS block, so n keys
 * cost n lookups. Ids with no stored identity map to null. getIdentityByMappedEntityIdFromDb is a
 * separate public single lookup that runs the same way outside load.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class IdentityValueLoader implements ValueLoader<Long, IdentityProto.Identity> {
    private final IdentityDao dao;

    protected final IPersistenceManager persistenceManager;
    public IdentityValueLoader(IdentityDao dao, IPersistenceManager persistenceManager) {
        this.dao = dao;
        this.persistenceManager = persistenceManager;
    }

    @Override
    public Map<Long, IdentityProto.Identity> load(final Set<Long> keys) {

        // Every requested id gets an entry. For example, keys {10, 11} with only 10 stored give
        // {10: identity, 11: null}.
        final Map<Long, IdentityProto.Identity> ret = new HashMap<>(keys.size());
        for (Long userId : keys) {
            ret.put(userId, getIdentityFromDb(userId));
        }
        return ret;
    }

    private IdentityProto.Identity getIdentityFromDb(long userId) {
        IPersistenceCallable<IdentityProto.Identity, RuntimeException> callable = new IPersistenceCallable<IdentityProto.Identity, RuntimeException>() {
            @Override
            public IdentityProto.Identity call() throws RuntimeException {
                IdentityEntity identityEntity = dao.findById(Long.valueOf(userId));
                // A missing identity becomes a null value rather than an exception, which lets
                // load keep a key for it.
                if (identityEntity == null) {
                    return null;
                }

                IdentityProto.Identity identity = identityEntity.toProto();
                return identity;
            }
        };
        // SUPPORTS runs inside the caller's transaction when one exists and otherwise without a
        // transaction.
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }


    public IdentityProto.Identity getIdentityByMappedEntityIdFromDb(final String mappedEntityId) {
        IPersistenceCallable<IdentityProto.Identity, RuntimeException> callable = new IPersistenceCallable<IdentityProto.Identity, RuntimeException>() {
            @Override
            public IdentityProto.Identity call() throws RuntimeException {
                Optional<IdentityEntity> identityEntityOpt = dao.findByMappedEntityId(mappedEntityId);
                // The DAO returns a Guava Optional; an absent result is turned into null for the
                // caller.
                IdentityProto.Identity identity = identityEntityOpt.isPresent()
                        ? identityEntityOpt.get().toProto()
                        : null;
                return identity;
            }
        };
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, callable);
    }
}
