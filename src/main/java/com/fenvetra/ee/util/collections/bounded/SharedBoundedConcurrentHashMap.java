package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.util.javaspecific.collections.ADConcurrentHashMap;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Bounded {@link ADConcurrentHashMap}. Puts are not synchronized against the size check, so
 * the map may exceed its bounds by a small margin: {@link #BOUNDS_BUFFER_PCT}
 */
public class SharedBoundedConcurrentHashMap<K, V> extends ADConcurrentHashMap<K, V> implements
        IBoundedCollection
{
    private static final long serialVersionUID = 1L;

    /**
     * Leeway passed to the enforcer, because puts are not synchronized against the size check. For
     * example, 10% of a 2000 limit is 200 entries.
     */
    private static final float BOUNDS_BUFFER_PCT = 0.1f; // add 10% capacity as leeway

    private final SharedBoundsEnforcer boundsEnforcer;

    /**
     * If this collection becomes too big, this limit will be responsible for taking the appropriate action
     *
     * @param initialCapacity
     * @param upperLimit
     */
    public SharedBoundedConcurrentHashMap(int initialCapacity,
                                          int upperLimit)
    {
        super(initialCapacity);
        boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit);
        // Both constructors set the buffer right after creating the enforcer.
        boundsEnforcer.setBufferPct(BOUNDS_BUFFER_PCT);
    }

    /**
     * If this collection becomes too big, BoundsPolicy will be responsible for taking the appropriate action
     * @param upperLimit
     * @param policy
     */
    public SharedBoundedConcurrentHashMap(int upperLimit, BoundsPolicy policy)
    {
        boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit,policy);
        boundsEnforcer.setBufferPct(BOUNDS_BUFFER_PCT);
    }

    public void setILogger(ILogger logger)
    {
        boundsEnforcer.setLogger(logger);
    }

    @Override
    public void _resize(int newLimit)
    {
        //nothing
    }

    @Override
    public V put(K k,
                 V v)
    {
        // A refused put stores nothing and returns null, the same result as inserting a new key.
        V returnValue = null;

        // it is ok if we are replacing a value because the size will be the same
        if (this.get(k) != null || boundsEnforcer.checkCapacity(1))
        {
            returnValue = super.put(k, v);
        }
        return returnValue;
    }


    @Override
    public V putIfAbsent(K k,
                                V v)
    {
        V returnValue = null;

        // An existing key does not grow the map, so the capacity check is skipped. A refused call
        // returns null, the same as a successful insert, so callers cannot tell the two apart.
        if (this.get(k) != null || boundsEnforcer.checkCapacity(1))
        {
            returnValue = super.putIfAbsent(k, v);
        }
        return returnValue;
    }

    @Override
    public int getCurrentSize()
    {
        return this.fastApproximateSize();
    }

    @Override
    public void setNewUpperBound(int newUpperBound)
    {
        boundsEnforcer.setNewLimit(newUpperBound);
    }

    @Override
    public void setNewPolicy(BoundsPolicy policy)
    {
        boundsEnforcer.setNewPolicy(policy);
    }

    @Override
    public SharedBoundsEnforcer getBoundsEnforcer()
    {
        return boundsEnforcer;
    }

    @Override
    public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning)
    {
        boundsEnforcer.setShouldIssue80PercentWarning(shouldIssue80PercentWarning);
    }
}
