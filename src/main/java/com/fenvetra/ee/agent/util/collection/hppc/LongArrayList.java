/*
 * Append-only growable list of primitive longs, backed by an array that doubles when full. Reads
 * are bounds-checked against the element count, not the capacity.
 */
package com.fenvetra.ee.agent.util.collection.hppc;

import java.util.Arrays;

/**
 * Growable list of primitive longs.
 */
public class LongArrayList
{
    private long[] buffer;
    private int size;

    public LongArrayList()
    {
        this(16);
    }

    public LongArrayList(int initialCapacity)
    {
        // At least 1 because growth doubles the length: a zero-length buffer would double to zero,
        // and add would then write past its end.
        buffer = new long[Math.max(initialCapacity, 1)];
    }

    public void add(long value)
    {
        if (size == buffer.length)
        {
            // For example, the 17th add with the default capacity grows the buffer from 16 to 32.
            buffer = Arrays.copyOf(buffer, buffer.length * 2);
        }
        buffer[size++] = value;
    }

    public long get(int index)
    {
        if (index < 0 || index >= size)
        {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        return buffer[index];
    }

    public int size()
    {
        return size;
    }

    /**
     * @return a copy of the values
     */
    public long[] ToArray()
    {
        return Arrays.copyOf(buffer, size);
    }
}
