/*
 * Base for cache loaders that fetch entities by id through a JPA dao inside a required
 * transaction, convert them into the returned value map, and, after the transaction commits, hand
 * the same entities to a registered callback. load fixes the order of steps: batchFindById, then
 * collectProtosFromEntities fills the result, then the handler from createCallbackHandler is
 * registered as a successful-transaction listener.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.db.JPADao;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

public abstract class AbstractValueLoader<V, EntityType> implements ValueLoader<Long, V> {
    private static final Logger logger = Logger.getLogger(AbstractValueLoader.class.getName());
    protected final JPADao<Long, EntityType> dao;
    protected final IPersistenceManager persistenceManager;
    /**
     * Stays null until registerCallback is called, and while it is null, no post-commit handler is
     * created.
     */
    protected ValueLoaderCallback<Long, V> callback;
    protected final Preloader cache;

    protected AbstractValueLoader(JPADao dao, IPersistenceManager pm, Preloader cache) {
        this.dao = dao;
        this.persistenceManager = pm;
        this.cache = cache;
    }

    public void registerCallback(ValueLoaderCallback<Long, V> callback) {
        this.callback = callback;
    }

    @Override
    public Map<Long, V> load(final Set<Long> key) {
        if (key.isEmpty()) {
            return Collections.emptyMap();
        }
        final HashMap<Long, V> ret = new HashMap<>(key.size());
        try {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Void, ServerException>() {
                @Override
                public Void call() throws ServerException {
                    // The set becomes one list, so the dao lookup and the callback handler see the
                    // same ids in the same order.
                    List<Long> keysAsList = new ArrayList<>(key);
                    List<EntityType> entities = dao.batchFindById(keysAsList, true);

                    collectProtosFromEntities(ret, keysAsList, entities);

                    // The handler is registered rather than run here, so it fires only after a
                    // successful commit. Verification mode set to true suppresses it.
                    if (callback != null && !Boolean.TRUE.equals(verificationMode.get())) {
                        AbstractCallbackHandler cbh = createCallbackHandler(keysAsList, entities);
                        persistenceManager.registerSuccessfulTransactionListener(cbh);
                    }
                    return null;
                }
            });

        } catch (ServerException e) {
            logger.log(Level.WARNING, "ID000052 Error retrieving from Database", e);
        }
        return ret;
    }

    /**
     * The returned handler is built from the same ids and entities that filled the returned map.
     */
    protected abstract AbstractCallbackHandler createCallbackHandler(List<Long> keysAsList, List<EntityType> entities);

    protected abstract void collectProtosFromEntities(HashMap<Long, V> ret, List<Long> keysAsList, List<EntityType> entities);
}
