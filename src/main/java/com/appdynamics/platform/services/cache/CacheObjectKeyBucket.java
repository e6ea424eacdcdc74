package com.appdynamics.platform.services.cache;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A family of keys in a cache store, with the expected number of entries and how long its entries
 * live in the store.
 */
public final class CacheObjectKeyBucket {

    /**
     * Expected number of entries of the bucket.
     */
    public enum Size {
        NONE(0),
        SMALL(1_000),
        MEDIUM(10_000),
        LARGE(100_000),
        HUGE(1_000_000);

        private final int expectedEntries;

        Size(int expectedEntries) {
            this.expectedEntries = expectedEntries;
        }

        public int getExpectedEntries() {
            return expectedEntries;
        }
    }

    /**
     * Time to live of the entries of the bucket in the store; IMMORTAL entries never expire.
     */
    public enum Life {
        SHORT(TimeUnit.MINUTES.toSeconds(10)),
        MEDIUM(TimeUnit.HOURS.toSeconds(1)),
        LONG(TimeUnit.DAYS.toSeconds(1)),
        EXTRALONG(TimeUnit.DAYS.toSeconds(7)),
        IMMORTAL(-1L);

        private final long ttlInSeconds;

        Life(long ttlInSeconds) {
            this.ttlInSeconds = ttlInSeconds;
        }

        public long getTtlInSeconds() {
            return ttlInSeconds;
        }

        public boolean isImmortal() {
            return ttlInSeconds < 0;
        }
    }

    /**
     * Number of entries a store map of the bucket is sized for.
     */
    static final int ENTRIES_PER_MAP = 100;

    private final CacheKeyspace keyspace;
    private final String family;
    private final String version;
    private final Size size;
    private final Life life;

    private CacheObjectKeyBucket(CacheKeyspace keyspace, String family, String version, Size size, Life life) {
        this.keyspace = keyspace;
        this.family = family;
        this.version = version;
        this.size = size;
        this.life = life;
    }

    public static CacheObjectKeyBucket newInstance(CacheKeyspace keyspace, String family, int version, Size size, Life life) {
        return newInstance(keyspace, family, String.valueOf(version), size, life);
    }

    public static CacheObjectKeyBucket newInstance(CacheKeyspace keyspace, String family, String version, Size size, Life life) {
        if (keyspace == null || family == null || version == null || size == null || life == null) {
            throw new IllegalArgumentException("keyspace, family, version, size and life are required");
        }
        return new CacheObjectKeyBucket(keyspace, family, version, size, life);
    }

    /**
     * The key of the store map that holds the entry whose serialized cache key is given; the entry
     * is the field of that map named by the serialized key. The entries of the bucket are spread
     * over one map per ENTRIES_PER_MAP expected entries.
     */
    public CacheObjectKey keyFor(byte[] serializedKey) {
        int maps = Math.max(1, size.getExpectedEntries() / ENTRIES_PER_MAP);
        return CacheObjectKey.newInstance(keyspace, family, version,
                String.valueOf(Math.floorMod(Arrays.hashCode(serializedKey), maps)));
    }

    public CacheKeyspace getKeyspace() {
        return keyspace;
    }

    public String getFamily() {
        return family;
    }

    public String getVersion() {
        return version;
    }

    public Size getSize() {
        return size;
    }

    public Life getLife() {
        return life;
    }

    @Override
    public String toString() {
        return "CacheObjectKeyBucket{" + keyspace + ':' + family + ':' + version + ", size=" + size + ", life=" + life + '}';
    }
}
