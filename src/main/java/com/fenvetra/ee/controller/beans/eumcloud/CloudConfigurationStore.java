package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.rest.client.exception.ClientException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Provides methods to read from cache, or fetch to cache and read for configuration options supported in the cloud.
 **/
@ThreadSafe
public class CloudConfigurationStore {


    private static final Logger logger = Logger.getLogger(CloudConfigurationStore.class.getName());

    private static final String IS_SYNTHETIC_ONDEMAND_SUPPORTED = "isSyntheticOnDemandSupported";
    private static final String IS_SYNTHETIC_SUPPORTED = "isSyntheticSupported";
    private static final String IS_SESSIONS_SUPPORTED = "isSessionsSupported";

    /**
     * The cache loader receives only the key, so readFromCache parks the caller's client here for
     * a single read. It is removed in finally, so no client outlives the call.
     */
    private final ThreadLocal<EUMClient> client = new ThreadLocal<EUMClient>();

    /**
     * Currently implemented using a cache that never expires
     */
    private final LoadingCache<String, Object> cache = CacheBuilder.newBuilder().build(
                    new CacheLoader<String, Object>() {
                        @Override
                        public Object load(@Nonnull String key) throws Exception {
                            // This is set only while readFromCache runs on this thread. A load
                            // started any other way would find no client.
                            assert client.get() != null;
                            logger.fine("Cache miss for " + key);

                            Object res = fetch(client.get(), key);
                            logger.fine("Result: " + res);
                            return res;
                        }
                    });

    /**
     * Marks a checked exception thrown during fetching from cloud or from cache.
     **/
    public static class FetchException extends Exception {
        public FetchException(Throwable e) {
            super(e);
        }

        public FetchException(String msg) {
            super(msg);
        }
    }

    /**
     * Re-reads all three flags from the cloud and overwrites the cached values. A failure is
     * logged per flag and skipped, so one failing flag does not stop the others.
     */
    public void forceRefresh(EUMClient client) throws FetchException {
        readFromCacheNoException(
                client, IS_SYNTHETIC_ONDEMAND_SUPPORTED, Boolean.class, CacheFetchFromOriginStrategy.ALWAYS_USE_ORIGIN,
                "synthetic ondemand supported");
        readFromCacheNoException(
                client, IS_SYNTHETIC_SUPPORTED, Boolean.class, CacheFetchFromOriginStrategy.ALWAYS_USE_ORIGIN,
                "synthetic supported");
        readFromCacheNoException(
                client, IS_SESSIONS_SUPPORTED, Boolean.class, CacheFetchFromOriginStrategy.ALWAYS_USE_ORIGIN,
                "sessions supported");
    }

    /**
     * With block false this answers only from the cache. It throws FetchException until an earlier
     * blocking call or forceRefresh has stored the flag. The same applies to the two methods
     * below.
     */
    public boolean isSyntheticOnDemandSupported(EUMClient client, boolean block) throws FetchException {
        CacheFetchFromOriginStrategy cacheFetchFromOriginStrategy = block ? CacheFetchFromOriginStrategy.FETCH_ORIGIN_IF_ABSENT_FROM_CACHE
                : CacheFetchFromOriginStrategy.NEVER_FETCH_ORIGIN;

        return readFromCache(client, IS_SYNTHETIC_ONDEMAND_SUPPORTED, Boolean.class, cacheFetchFromOriginStrategy);
    }

    public boolean isSyntheticSupported(EUMClient client, boolean block) throws FetchException {

        CacheFetchFromOriginStrategy cacheFetchFromOriginStrategy = block ? CacheFetchFromOriginStrategy.FETCH_ORIGIN_IF_ABSENT_FROM_CACHE
                : CacheFetchFromOriginStrategy.NEVER_FETCH_ORIGIN;

        return readFromCache(client, IS_SYNTHETIC_SUPPORTED, Boolean.class, cacheFetchFromOriginStrategy);
    }

    public boolean isSessionsSupported(EUMClient client, boolean block) throws FetchException {

        CacheFetchFromOriginStrategy cacheFetchFromOriginStrategy = block ? CacheFetchFromOriginStrategy.FETCH_ORIGIN_IF_ABSENT_FROM_CACHE
                : CacheFetchFromOriginStrategy.NEVER_FETCH_ORIGIN;

        return readFromCache(client, IS_SESSIONS_SUPPORTED, Boolean.class, cacheFetchFromOriginStrategy);
    }

    /**
     * Returns null on failure. The callers in this class ignore the result.
     */
    private <T> T readFromCacheNoException(EUMClient client, String key,
                                                                 Class<T> valueType,
                                                                 CacheFetchFromOriginStrategy cacheFetchFromOriginStrategy,
                                                                 String operationForLogging) {
        try {
            return readFromCache(client, key, valueType, cacheFetchFromOriginStrategy);
        } catch (FetchException e) {
            logger.log(Level.WARNING, String.format("Failed reading %s", operationForLogging), e);
            return null;
        }
    }

    /**
     * @param client                       read from this client if required
     * @param key                          key to lookup in the cache or on cloud
     * @param valueType                    cache object value type
     * @param cacheFetchFromOriginStrategy whether to read only from cache, fetch from cloud on a cache miss,
     *                                     or always fetch from cloud and write to cache
     * @throws FetchException In case of something unexpected went on, or on a cache miss
     *                        when fetching from cloud is not allowed.
     */
    private <T> T readFromCache(EUMClient client, String key, Class<T> valueType,
                                                      CacheFetchFromOriginStrategy cacheFetchFromOriginStrategy) throws FetchException {
    	// Must be set before cache.get, so that the loader can find the client.
    	this.client.set(client);
    	try {
    		switch (cacheFetchFromOriginStrategy) {
	    	case FETCH_ORIGIN_IF_ABSENT_FROM_CACHE:
	    		// Guava wraps a loader failure in its own exception. That exception, like a
	    		// ClassCastException from cast, is caught below and rewrapped as FetchException.
	    		return valueType.cast(cache.get(key));
	    	case ALWAYS_USE_ORIGIN:
	    		// Fetches first and only then overwrites the cache, so a failed fetch leaves the
	    		// old cached value in place.
	    		Object valueFromClient = fetch(client, key);
	    		cache.put(key, valueFromClient);
	    		return valueType.cast(valueFromClient);
	    	case NEVER_FETCH_ORIGIN:
			default:
				Object result = cache.getIfPresent(key);
				// This exception is also caught below, so callers receive a FetchException that
				// wraps it.
				if (result == null) {
					throw new FetchException("Value wasn't in cache and non-blocking read was requested");
				}
				return valueType.cast(result);
    		}
    		
    	} catch (Exception e) {
    		throw new FetchException(e);
    	} finally {
    		this.client.remove();
    	}
    }

    /**
     * Fetch from origin the capability value.
     */
    private Object fetch(EUMClient eumClient, String key) throws ClientException {
        assert eumClient != null;

        // Keys must be one of the three constants. Any other key fails with an AssertionError,
        // which is an Error and is not turned into FetchException.
        switch (key) {
            case IS_SYNTHETIC_ONDEMAND_SUPPORTED:
                return eumClient.isSyntheticOnDemandSupported();
            case IS_SYNTHETIC_SUPPORTED:
                return eumClient.isSyntheticSupported();
            case IS_SESSIONS_SUPPORTED:
                return eumClient.isSessionsSupported();
            default:
                throw new AssertionError("Unknown cloud config request " + key);
        }
    }

	private static enum CacheFetchFromOriginStrategy
	{
		/** Read only from cache, fail if the object is not there. **/
		NEVER_FETCH_ORIGIN,
		/** Use cache, fetch from origin only if the object is not there. **/
		FETCH_ORIGIN_IF_ABSENT_FROM_CACHE,
		/** Always fetch from origin and refresh the cache. **/
		ALWAYS_USE_ORIGIN;
	};
}
