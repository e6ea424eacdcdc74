/*
 * Cache store over a Redis server. Each operation borrows a Jedis connection from the pool in
 * try-with-resources, so the connection goes back to the pool even on failure. It runs one Redis
 * command and bumps the matching counter inherited from RedisCacheStore: GET, SET or SETEX, and
 * DEL for plain keys, or HGET, HSET and HDEL on a hash for map entries. failure turns any
 * JedisException into a CacheServiceException whose type tells a lost connection from a failed
 * command. Clearing a keyspace walks the server with SCAN and deletes the matching keys in
 * batches.
 */
package com.appdynamics.platform.services.cache.redis;

import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheObjectKey;
import com.appdynamics.platform.services.cache.DataReader;
import com.appdynamics.platform.services.cache.exception.CacheServiceException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Cache store kept in a Redis server, reached through a pool of Jedis connections. Each key is
 * stored under the string form of its CacheObjectKey, so a keyspace is the key prefix
 * "&lt;keyspace prefix&gt;:".
 */
public class JedisCacheStore extends RedisCacheStore {

    private static final Logger logger = LoggerFactory.getLogger(JedisCacheStore.class);

    /**
     * ruok returns this only when PING answers PONG; any other reply or error message is returned
     * as it is.
     */
    static final String HEALTHY = "iamok";

    /**
     * Number of keys asked for in one SCAN step when a keyspace is cleared.
     */
    private static final int SCAN_COUNT = 1000;

    private final JedisPool pool;

    public JedisCacheStore(String name, JedisPool pool) {
        super(name);
        this.pool = pool;
    }

    @Override
    public byte[] get(CacheObjectKey key) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            byte[] value = jedis.get(key.toBytes());
            (value == null ? misses : hits).incrementAndGet();
            return value;
        } catch (JedisException e) {
            throw failure("get " + key, e);
        }
    }

    @Override
    public void put(CacheObjectKey key, byte[] value) throws CacheServiceException {
        // -1 is below zero, so the key is stored without expiry.
        put(key, value, -1);
    }

    @Override
    public void put(CacheObjectKey key, byte[] value, long ttlInSeconds) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            // A negative TTL stores the key with SET and no expiry; zero or more uses SETEX with
            // that many seconds.
            if (ttlInSeconds < 0) {
                jedis.set(key.toBytes(), value);
            } else {
                jedis.setex(key.toBytes(), ttlInSeconds, value);
            }
            writes.incrementAndGet();
        } catch (JedisException e) {
            throw failure("put " + key, e);
        }
    }

    @Override
    public void delete(CacheObjectKey key) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            jedis.del(key.toBytes());
            // The result of DEL is ignored, so a delete is counted even when the key did not
            // exist.
            deletes.incrementAndGet();
        } catch (JedisException e) {
            throw failure("delete " + key, e);
        }
    }

    @Override
    public byte[] getMapEntry(CacheObjectKey key, DataReader reader) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            // The reader supplies the hash field; StoreAdapter passes the serialized cache key as
            // that field.
            byte[] value = jedis.hget(key.toBytes(), reader.getField());
            (value == null ? misses : hits).incrementAndGet();
            return value;
        } catch (JedisException e) {
            throw failure("get map entry " + key, e);
        }
    }

    @Override
    public void putMapEntry(CacheObjectKey key, byte[] field, byte[] value, long ttlInSeconds) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            jedis.hset(key.toBytes(), field, value);
            // EXPIRE sets the TTL of the whole hash, not of this field, and restarts it on every
            // write to any of its fields; a negative TTL leaves whatever expiry the hash had.
            if (ttlInSeconds >= 0) {
                jedis.expire(key.toBytes(), ttlInSeconds);
            }
            writes.incrementAndGet();
        } catch (JedisException e) {
            throw failure("put map entry " + key, e);
        }
    }

    @Override
    public void deleteMapEntry(CacheObjectKey key, byte[] field) throws CacheServiceException {
        try (Jedis jedis = pool.getResource()) {
            jedis.hdel(key.toBytes(), field);
            deletes.incrementAndGet();
        } catch (JedisException e) {
            throw failure("delete map entry " + key, e);
        }
    }

    @Override
    public void invalidateAllInKeyspace(CacheKeyspace keyspace) throws CacheServiceException {
        // The keyspace prefix, then the key separator, then * matches every key stored under the
        // keyspace.
        byte[] pattern = (keyspace.getPrefix() + CacheObjectKey.SEPARATOR + "*").getBytes(StandardCharsets.UTF_8);
        // COUNT only hints how many keys the server examines per step; a step may return fewer
        // matches, or none.
        ScanParams params = new ScanParams().match(pattern).count(SCAN_COUNT);
        try (Jedis jedis = pool.getResource()) {
            byte[] cursor = ScanParams.SCAN_POINTER_START_BINARY;
            long removed = 0;
            do {
                ScanResult<byte[]> result = jedis.scan(cursor, params);
                List<byte[]> keys = result.getResult();
                if (!keys.isEmpty()) {
                    // DEL returns how many keys existed, so removed counts keys actually deleted
                    // rather than keys scanned.
                    removed += jedis.del(keys.toArray(new byte[keys.size()][]));
                }
                cursor = result.getCursorAsBytes();
            } while (!isScanComplete(cursor));
            // The counter is updated once after the walk, so a failure partway through leaves it
            // unchanged although some keys were already removed.
            deletes.addAndGet(removed);
            logger.info("Removed {} keys of keyspace {} from cache store {}", removed, keyspace, getName());
        } catch (JedisException e) {
            throw failure("invalidate keyspace " + keyspace, e);
        }
    }

    /**
     * SCAN is complete when the server hands back the start cursor "0".
     */
    private static boolean isScanComplete(byte[] cursor) {
        return "0".equals(new String(cursor, StandardCharsets.UTF_8));
    }

    @Override
    public String ruok() {
        try (Jedis jedis = pool.getResource()) {
            String reply = jedis.ping();
            // Compared without regard to case.
            return "PONG".equalsIgnoreCase(reply) ? HEALTHY : reply;
        } catch (JedisException e) {
            logger.debug("Cache store {} is not reachable", getName(), e);
            // String.valueOf turns a null message into the text "null" instead of returning null.
            return String.valueOf(e.getMessage());
        }
    }

    @Override
    protected long keyCount() {
        try (Jedis jedis = pool.getResource()) {
            // DBSIZE counts every key of the selected database, not only the keys of one keyspace;
            // getStats reports it as the size.
            return jedis.dbSize();
        } catch (JedisException e) {
            logger.debug("Cannot count the keys of cache store {}", getName(), e);
            // -1 marks the count as unavailable and reaches getStats as the size.
            return -1;
        }
    }

    @Override
    public Map<String, Long> getMetricsToReport() {
        // LinkedHashMap keeps the order Hits, Misses, Writes, Deletes when the metrics are
        // reported.
        Map<String, Long> metrics = new LinkedHashMap<>();
        metrics.put("Hits", hits.get());
        metrics.put("Misses", misses.get());
        metrics.put("Writes", writes.get());
        metrics.put("Deletes", deletes.get());
        return metrics;
    }

    /**
     * Closes the connections of the pool.
     */
    public void close() {
        pool.close();
    }

    private CacheServiceException failure(String operation, JedisException e) {
        // A connection error maps to SERVICE_NOT_FOUND and any other Jedis error to
        // OPERATION_FAILED; the message names the store and the operation.
        CacheServiceException.Type type = e instanceof JedisConnectionException
                ? CacheServiceException.Type.SERVICE_NOT_FOUND
                : CacheServiceException.Type.OPERATION_FAILED;
        return new CacheServiceException("Cache store " + getName() + " failed to " + operation, e, type);
    }
}
