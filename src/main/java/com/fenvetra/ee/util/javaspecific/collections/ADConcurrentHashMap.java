package com.fenvetra.ee.util.javaspecific.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Concurrent hash map (a separate type so that bounded variants can extend it).
 */
public class ADConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    public ADConcurrentHashMap()
    {
        super();
    }

    public ADConcurrentHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * @return the number of mappings, read without locking (an estimate while updates run
     *         concurrently), capped at Integer.MAX_VALUE
     */
    public int fastApproximateSize()
    {
        long count = mappingCount();
        return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) count;
    }
}
