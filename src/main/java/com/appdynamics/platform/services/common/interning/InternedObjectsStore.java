/*
 * Maps equal strings, longs and integers to one shared instance using three static Guava loading
 * caches built at class load from system-property sizes. Because each loader returns its key, the
 * first instance requested becomes the canonical one. intern adds missing values, maybeIntern only
 * looks them up, unintern and the rebuild methods drop entries, and internPublicStaticStrings
 * seeds the string pool from class constants.
 */
package com.appdynamics.platform.services.common.interning;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

/**
 * Keeps a thread-safe pool of interned objects.
 * Use this utility to intern string, long and integer objects.
 * */
public final class InternedObjectsStore {

    private InternedObjectsStore() {
    }

    private static final String DEFAULT_MAX_LONG_OR_INT_POOL_SIZE = "2000000";
    /**
     * Read at class load from the system property named by this class name plus ".longorintsize";
     * it bounds both the long and the integer pools.
     */
    private static final int MAXIMUM_SIZE_LONG_OR_INT_POOL = Integer.parseInt(System.getProperty(InternedObjectsStore.class.getName() + ".longorintsize", DEFAULT_MAX_LONG_OR_INT_POOL_SIZE));

    private static final String DEFAULT_MAX_STRINGPOOL_SIZE = "2000000";
    /**
     * Same scheme with the ".stringsize" suffix, bounding only the string pool.
     */
    private static final int MAXIMUM_SIZE_STRINGPOOL = Integer.parseInt(System.getProperty(InternedObjectsStore.class.getName() + ".stringsize", DEFAULT_MAX_STRINGPOOL_SIZE));

    private static final int MAXIMUM_STRING_LENGTH = 256;

    private static LoadingCache<String, String> stringPool;
    private static LoadingCache<Long, Long> longPool;
    private static LoadingCache<Integer, Integer> integerPool;

    static {
        // Strings and longs expire seven days after last access, integers after one day.
        rebuildStringPool(MAXIMUM_SIZE_STRINGPOOL, 7);
        rebuildLongPool(MAXIMUM_SIZE_LONG_OR_INT_POOL, 7);
        rebuildIntegerPool(MAXIMUM_SIZE_LONG_OR_INT_POOL, 1);
    }

    /**
     * Replaces the pool with a new empty cache, so every earlier entry, including seeded
     * constants, is discarded; beyond maxSize Guava evicts entries.
     */
    public static void rebuildStringPool(int maxSize, int readTTLInDays) {
        stringPool = CacheBuilder.newBuilder()
                .maximumSize(maxSize)
                .initialCapacity(1000)
                .concurrencyLevel(8)
                .expireAfterAccess(readTTLInDays, TimeUnit.DAYS)
                .build(new CacheLoader<String, String>() {
                    @Override
                    public String load(String key) {
                        return key;
                    }
                });
    }

    public static void rebuildLongPool(int maxSize, int readTTLInDays) {
        longPool = CacheBuilder.newBuilder()
                .maximumSize(maxSize)
                .initialCapacity(1000)
                .concurrencyLevel(8)
                .expireAfterAccess(readTTLInDays, TimeUnit.DAYS)
                .build(new CacheLoader<Long, Long>() {
                    @Override
                    public Long load(Long key) {
                        return key;
                    }
                });
    }

    /**
     * Unlike the other pools, no initial capacity or concurrency level is set here, so Guava
     * defaults apply.
     */
    public static void rebuildIntegerPool(int maxSize, int readTTLInDays) {
        integerPool = CacheBuilder.newBuilder()
                .maximumSize(maxSize)
                .expireAfterAccess(readTTLInDays, TimeUnit.DAYS)
                .build(new CacheLoader<Integer, Integer>() {
                    @Override
                    public Integer load(Integer key) {
                        return key;
                    }
                });
    }

    /**
     * Removes only the given strings; a later intern of an equal string stores that new instance.
     */
    public static void unintern(Set<String> values){
        stringPool.invalidateAll(values);
    }

    /**
     * Lookup-only variant: returns the pooled instance if present, otherwise the argument itself,
     * and never adds to the pool.
     */
    public static String maybeIntern(String val) {
        if (val == null)
            return null;
        if (val.isEmpty())
            return "";

        //check if intern-pool contains value. If not return passed value without interning.
        String ret = stringPool.getIfPresent(val);
        if (ret == null) {
            ret = val;
        }
        return ret;
    }

    /**
     * Interns the public static final String fields of a class
     *
     * @param c an non-null class to interns static, public, final strings of
     */
    public static void internPublicStaticStrings(@NotNull Class<?> c) {
        Field[] fields = c.getFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isPublic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()) && field.getType().equals(String.class)) {
                try {
                    String val = (String) field.get(null); // This is a static field we can pass null for
                    // put overwrites any entry for an equal string, so the constant's own instance
                    // becomes canonical.
                    stringPool.put(val, val);
                } catch (IllegalAccessException ignore) {
                }
            }
        }
    }

    public static Long intern(@NotNull Long val) {
        long longVal = val;
        // Boxing values in -128..127 goes through Long.valueOf, which returns JDK-cached
        // instances, so the pool is skipped for them.
        if (longVal >= -128 && longVal <= 127) {
            return longVal;
        } else {
            return longPool.getUnchecked(val);
        }
    }

    public static Integer intern(@NotNull Integer val) {
        int intVal = val;
        if (intVal >= -128 && intVal <= 127) {
            return intVal;
        } else {
            return integerPool.getUnchecked(val);
        }
    }

    public static String intern(String val) {
        // Null and strings over 256 chars pass through unchanged; the empty string maps to the
        // literal without touching the cache.
        if (val == null || val.length() > MAXIMUM_STRING_LENGTH) // Don't cache large strings
            return val;
        if (val.isEmpty())
            return "";

        return stringPool.getUnchecked(val);
    }

    /**
     * Dispatches by runtime type; any other type, such as Double, comes back unchanged.
     */
    public static Object maybeInternObject(@NotNull Object value) {
        if (value instanceof Long) {
            return intern((Long) value);
        } else if (value instanceof String) {
            return intern((String) value);
        } else if (value instanceof Integer) {
            return intern((Integer) value);
        }
        return value;
    }
}
