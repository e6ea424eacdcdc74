package com.fenvetra.ee.controller.api.bt;

import com.fenvetra.ee.util.collections.ArrayUtilsHelper;

import java.util.concurrent.locks.ReentrantLock;

/**
 * An object with a last-modified timestamp and an explicit lock.
 */
public class TimestampedObject<T>
{
    private volatile long lastModifiedTimestamp; // the last time this object was modified

    private volatile T object; // the wrapped object

    // reentrant lock used for explicit locking via lock() / unlock()
    private final ReentrantLock lock = new ReentrantLock();

    public long getLastModifiedTimestamp()
    {
        return lastModifiedTimestamp;
    }

    public void setLastModifiedTimestamp(long lastModifiedTimestamp)
    {
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public T getObject()
    {
        return object;

    }

    public void setObject(T object)
    {
        this.object = object;
    }

    /**
     * The two volatile writes happen separately, so a reader that does not hold lock() can see the
     * new object with the old timestamp. Hold lock() on both sides when the two must agree.
     */
    public void setObject(T object, long lastModifiedTimestamp)
    {
        this.object = object;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    /**
     * Explicitly lock this object.
     */
    public void lock()
    {
        lock.lock();
    }

    /**
     * Release the lock explicitly locked by calling {@link #lock()}
     */
    public void unlock()
    {
        // ReentrantLock counts holds, so each lock() needs its own unlock(). Calling unlock() from
        // a thread not holding the lock throws IllegalMonitorStateException.
        lock.unlock();
    }

    @Override
    public String toString()
    {
        String output = "null";
        if (object != null)
        {
            // Arrays inherit Object.toString, which prints no elements, so they go through the
            // helper.
            if (object.getClass().isArray())
            {
                output = ArrayUtilsHelper.arrayOfCustomObjectsToString(object);
            }
            else
            {
                output = object.toString();
            }
        }

        return String.format("{ lastModifiedTimestamp:%s , object:%s }", lastModifiedTimestamp, output);
    }
}
