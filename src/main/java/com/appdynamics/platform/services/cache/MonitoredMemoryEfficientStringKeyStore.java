/*
 * A concurrent map from strings to values that stores each key as its UTF-8 bytes inside a small
 * Key object. Every lookup and put encodes the string again and compares bytes, so equal strings
 * reach the same entry. The ConcurrentHashMap lets readers and writers work at once, and report
 * publishes the current key count.
 */
package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values by string key, with the keys kept as UTF-8 bytes rather than strings. The number of keys
 * can be reported as the metric "JVM|Caches|&lt;name&gt;|Size".
 */
public class MonitoredMemoryEfficientStringKeyStore<V> {

    /**
     * Selects the values removeMatchingValues removes.
     */
    public interface ValueMatcher<V> {
        boolean matches(V value);
    }

    private static final class Key {
        private final byte[] bytes;
        private final int hash;

        private Key(String key) {
            this.bytes = key.getBytes(StandardCharsets.UTF_8);
            // The hash is computed once from the bytes, so map lookups do not rescan the array.
            this.hash = java.util.Arrays.hashCode(bytes);
        }

        @Override
        public boolean equals(Object o) {
            // Two keys are equal exactly when their strings encode to the same UTF-8 bytes.
            return o instanceof Key && java.util.Arrays.equals(bytes, ((Key) o).bytes);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    private final String name;
    private final Map<Key, V> values = new ConcurrentHashMap<>();

    private MonitoredMemoryEfficientStringKeyStore(String name) {
        this.name = name;
    }

    public static <V> MonitoredMemoryEfficientStringKeyStore<V> create(String name) {
        return new MonitoredMemoryEfficientStringKeyStore<>(name);
    }

    public V get(String key) {
        return values.get(new Key(key));
    }

    public V put(String key, V value) {
        return values.put(new Key(key), value);
    }

    public Collection<V> values() {
        // Returns a snapshot list; later changes to the store do not show in it.
        return new ArrayList<>(values.values());
    }

    public int size() {
        return values.size();
    }

    public void clear() {
        values.clear();
    }

    /**
     * Removes the entries whose value matches and returns how many were removed.
     */
    public int removeMatchingValues(ValueMatcher<V> matcher) {
        int removed = 0;
        // Removing through the values iterator deletes the whole entry; the iterator is weakly
        // consistent, so entries added during the loop may or may not be checked.
        for (Iterator<V> it = values.values().iterator(); it.hasNext(); ) {
            if (matcher.matches(it.next())) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    public void report() {
        AgentReportingHelper.reportObservedMetric("JVM|Caches|" + name + "|Size", values.size());
    }
}
