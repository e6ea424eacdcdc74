/*
 * A set of primitive longs in a linear-probing table whose length is always a power of two. Two
 * reserved values mark empty and deleted slots; when those values are themselves added, they are
 * tracked by flags instead of in the table. Every public method is synchronized on the set, so all
 * threads see one consistent table.
 */
package com.appdynamics.platform.services.cache;

import java.util.Arrays;
import java.util.Collection;

/**
 * Thread safe set of longs kept in an open addressing hash table of primitive longs, without a
 * boxed object per element.
 */
public final class MemoryEfficientLongSet {

    private static final long FREE = Long.MIN_VALUE;
    private static final long REMOVED = Long.MIN_VALUE + 1;

    private long[] table;
    private int size;
    /**
     * size counts elements, flag-held values included; used counts table slots that are not FREE,
     * tombstones included, and drives resizing because probes end only at FREE slots.
     */
    private int used;
    private boolean containsFree;
    private boolean containsRemoved;

    private MemoryEfficientLongSet(int expectedSize) {
        table = newTable(capacityFor(expectedSize));
    }

    public static MemoryEfficientLongSet of(int expectedSize) {
        return new MemoryEfficientLongSet(expectedSize);
    }

    private static int capacityFor(int expectedSize) {
        // Smallest power of two, at least 8, that is at least twice the expected size: of(5) gives
        // 16 and of(3) gives 8.
        int capacity = 8;
        while (capacity < expectedSize * 2) {
            capacity <<= 1;
        }
        return capacity;
    }

    private static long[] newTable(int capacity) {
        long[] newTable = new long[capacity];
        Arrays.fill(newTable, FREE);
        return newTable;
    }

    private static int hash(long value) {
        // Multiplies by a 64-bit odd constant and folds the high half into the low half, so the
        // masked index depends on every bit of the value.
        long h = value * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32));
    }

    public synchronized boolean add(long value) {
        if (value == FREE) {
            if (containsFree) {
                return false;
            }
            containsFree = true;
            size++;
            return true;
        }
        if (value == REMOVED) {
            if (containsRemoved) {
                return false;
            }
            containsRemoved = true;
            size++;
            return true;
        }
        // Keeps non-FREE slots at most half the table. If live elements still fit, it rebuilds at
        // the same length only to clear tombstones; otherwise it doubles. Example: length 16, used
        // 8, size 5 gives 18 > 16, so it rehashes, and since 12 is not above 16 it stays at 16.
        if ((used + 1) * 2 > table.length) {
            rehash(size * 2 + 2 > table.length ? table.length * 2 : table.length);
        }
        int mask = table.length - 1;
        int index = hash(value) & mask;
        int firstRemoved = -1;
        // Probing continues past tombstones to the first FREE slot, so a value stored further
        // along is found and not added twice.
        while (table[index] != FREE) {
            if (table[index] == value) {
                return false;
            }
            if (table[index] == REMOVED && firstRemoved < 0) {
                firstRemoved = index;
            }
            index = (index + 1) & mask;
        }
        // Reusing the first tombstone leaves used unchanged; only filling a FREE slot raises it.
        if (firstRemoved >= 0) {
            table[firstRemoved] = value;
        } else {
            table[index] = value;
            used++;
        }
        size++;
        return true;
    }

    public synchronized void addAll(Collection<Long> values) {
        for (Long value : values) {
            add(value);
        }
    }

    public synchronized boolean contains(long value) {
        if (value == FREE) {
            return containsFree;
        }
        if (value == REMOVED) {
            return containsRemoved;
        }
        return indexOf(value) >= 0;
    }

    public synchronized boolean remove(long value) {
        if (value == FREE) {
            boolean had = containsFree;
            containsFree = false;
            if (had) {
                size--;
            }
            return had;
        }
        if (value == REMOVED) {
            boolean had = containsRemoved;
            containsRemoved = false;
            if (had) {
                size--;
            }
            return had;
        }
        int index = indexOf(value);
        if (index < 0) {
            return false;
        }
        // The slot becomes a tombstone rather than FREE so that probe chains passing through it
        // still reach later values.
        table[index] = REMOVED;
        size--;
        return true;
    }

    private int indexOf(long value) {
        int mask = table.length - 1;
        int index = hash(value) & mask;
        // Ends at a FREE slot, which the half-full limit in add ensures exists.
        while (table[index] != FREE) {
            if (table[index] == value) {
                return index;
            }
            index = (index + 1) & mask;
        }
        return -1;
    }

    private void rehash(int capacity) {
        long[] old = table;
        table = newTable(capacity);
        used = 0;
        int mask = capacity - 1;
        for (long value : old) {
            // Tombstones are not copied, so afterwards used equals the number of table-held
            // elements.
            if (value != FREE && value != REMOVED) {
                int index = hash(value) & mask;
                while (table[index] != FREE) {
                    index = (index + 1) & mask;
                }
                table[index] = value;
                used++;
            }
        }
    }

    public synchronized int size() {
        return size;
    }

    public synchronized boolean isEmpty() {
        return size == 0;
    }

    public synchronized void clear() {
        // Shrinks back to the minimum table of 8 slots.
        table = newTable(8);
        size = 0;
        used = 0;
        containsFree = false;
        containsRemoved = false;
    }
}
