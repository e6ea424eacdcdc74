/*
 * Immutable four-part key of a cache store entry, built only through newInstance, which rejects
 * null parts. toString joins the keyspace prefix and the three strings with colons, and toBytes
 * encodes that text as UTF-8 for the store. equals and hashCode compare all four parts.
 */
package com.appdynamics.platform.services.cache;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Key of one object in a cache store: keyspace, family, family version and the key itself.
 */
public final class CacheObjectKey {

    public static final char SEPARATOR = ':';

    private final CacheKeyspace keyspace;
    private final String family;
    private final String version;
    private final String key;

    private CacheObjectKey(CacheKeyspace keyspace, String family, String version, String key) {
        this.keyspace = keyspace;
        this.family = family;
        this.version = version;
        this.key = key;
    }

    /**
     * The only way to build a key; any null part throws IllegalArgumentException before the
     * constructor runs.
     */
    public static CacheObjectKey newInstance(CacheKeyspace keyspace, String family, String version, String key) {
        if (keyspace == null || family == null || version == null || key == null) {
            throw new IllegalArgumentException("keyspace, family, version and key are required");
        }
        return new CacheObjectKey(keyspace, family, version, key);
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

    public String getKey() {
        return key;
    }

    public byte[] toBytes() {
        return toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // Example: keyspace MDS_ENTITY, family "app", version "3" and key "42" give "me:app:3:42".
        return keyspace.getPrefix() + SEPARATOR + family + SEPARATOR + version + SEPARATOR + key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheObjectKey)) return false;
        CacheObjectKey that = (CacheObjectKey) o;
        // The keyspace is compared by identity because enum constants are singletons; the string
        // parts need no null checks because newInstance rejects null.
        return keyspace == that.keyspace && family.equals(that.family) && version.equals(that.version)
                && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyspace, family, version, key);
    }
}
