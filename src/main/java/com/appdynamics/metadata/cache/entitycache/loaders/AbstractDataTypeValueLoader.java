/*
 * Base for cache loaders that fetch records by id inside a required transaction, turn them into
 * the value map returned to the cache, and, once that transaction commits, push the same records
 * to a registered callback. load fixes the order of steps: getDataByIds, then
 * collectProtosFromData fills the result, then the handler from createCallbackHandler is
 * registered as a successful-transaction listener.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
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

public abstract class AbstractDataTypeValueLoader<V, DataType> implements ValueLoader<Long, V> {

    private Logger logger = Logger.getLogger(AbstractDataTypeValueLoader.class.getName());

    protected final IPersistenceManager persistenceManager;
    /**
     * Stays null until registerCallback is called, and while it is null, load still returns values
     * but schedules no callback.
     */
    protected ValueLoaderCallback<Long, V> callback;
    protected final Preloader cache;

    protected AbstractDataTypeValueLoader(IPersistenceManager pm, Preloader cache) {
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
        final HashMap<Long, V> ret = new HashMap<Long, V>(key.size());
        try {
            persistenceManager.<Void, ServerException>runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                // The set is copied into one list, so the fetch, the result map and the callback
                // handler all see the same ids in the same order.
                List<Long> keysAsList = new ArrayList<>(key);
                List<DataType> dataTypes = getDataByIds(keysAsList);

                collectProtosFromData(ret, keysAsList, dataTypes);

                // The handler runs only after the transaction succeeds, so the callback never
                // receives data from a rolled-back transaction. It is skipped entirely when
                // verification mode is set to true.
                if (callback != null && !Boolean.TRUE.equals(verificationMode.get())) {
                    AbstractCallbackHandler cbh = createCallbackHandler(keysAsList, dataTypes);
                    persistenceManager.registerSuccessfulTransactionListener(cbh);
                }
                return null;
            });

        } catch (ServerException e) {
            logger.log(Level.WARNING, "ID000609 Error retrieving data, while loading cache", e);
        }
        return ret;
    }

    /**
     * The handler receives the same id list and fetched records that filled the returned map.
     */
    protected abstract AbstractCallbackHandler createCallbackHandler(List<Long> keysAsList, List<DataType> dataTypes);

    protected abstract List<DataType> getDataByIds(List<Long> keysAsList);

    protected abstract void collectProtosFromData(HashMap<Long, V> ret, List<Long> keysAsList, List<DataType> dataTypes);
}
