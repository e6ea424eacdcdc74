/*
 * Wraps a byte-array CacheStore so callers can read and write entries either with
 * CacheServiceException propagated or with the failure turned into a logged warning and a null or
 * false result. It also builds the key named "initialized" from SYSTEM's family and version.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheObjectKey;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class CacheStoreAdapter {

    private static final Logger logger =
            RepetitiveMessageLogManager.getLogger(CacheStoreAdapter.class.getName(), 10, TimeUnit.MINUTES.toMillis(1), Markers.METADATA_CACHE);

    private CacheStore<byte[]> cacheStore;

    public CacheStoreAdapter(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    public CacheStore<byte[]> getCacheStore() {
        return cacheStore;
    }

    /**
     * True only for SERVICE_NOT_FOUND. Every other error type counts as the service being up.
     */
    public static boolean isServiceDown(CacheServiceException e) {
        return CacheServiceException.Type.SERVICE_NOT_FOUND.equals(e.getErrorType());
    }

    /**
     * Returns null on a CacheServiceException. A null result can therefore mean a failure or
     * whatever get returns for an absent key; readThrowingException tells the two apart.
     */
    public byte[] read(CacheObjectKey key) {
        try {
            return readThrowingException(key);
        } catch (CacheServiceException e) {
            logger.warn("ID000037 reading failure", e);
            return null;
        }
    }


    public byte[] readThrowingException(CacheObjectKey key) throws CacheServiceException {
        return getCacheStore().get(key);
    }

    /**
     * Reports a failed put as false instead of throwing. The warning is logged and the write is
     * not retried.
     */
    public boolean write(CacheObjectKey key, byte[] data) {
        try {
            getCacheStore().put(key, data);
            return true;
        } catch (CacheServiceException e) {
            logger.warn("ID000038 insertion failure", e);
            return false;
        }
    }

    /**
     * With SYSTEM's values, the key parts are family "00", version "0" and name "initialized".
     */
    public CacheObjectKey makeKeyForInitialized() {
        return CacheObjectKey.newInstance(CacheKeyspace.CONTROLLER_METADATA, CacheKeyFamily.SYSTEM.getFamily(), String.valueOf(CacheKeyFamily.SYSTEM.getVersion()), "initialized");
    }
}
