/*
 * Defines the pipe-separated paths of CLR memory, garbage collection, thread, lock and exception
 * metrics as string constants in a class that cannot be instantiated.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the CLR (.NET) metrics registered for an application; every public static String is a
 * metric name (read by reflection).
 */
public final class CLRMetrics
{
    /**
     * Each path runs from the CLR root down to the metric name with '|' between segments; this one
     * has four segments: CLR, Memory, Heap, Committed (bytes).
     */
    public static final String HEAP_COMMITTED_BYTES = "CLR|Memory|Heap|Committed (bytes)";
    public static final String HEAP_CURRENT_USAGE_BYTES = "CLR|Memory|Heap|Current Usage (bytes)";
    public static final String GC_TIME_SPENT_PERCENT = "CLR|Garbage Collection|GC Time Spent (%)";
    public static final String GC_GEN0_COLLECTIONS = "CLR|Garbage Collection|Number of Gen0 Collections";
    public static final String GC_GEN1_COLLECTIONS = "CLR|Garbage Collection|Number of Gen1 Collections";
    public static final String GC_GEN2_COLLECTIONS = "CLR|Garbage Collection|Number of Gen2 Collections";
    public static final String THREADS_CURRENT_LOGICAL = "CLR|Threads|Current Logical Threads";
    public static final String THREADS_CURRENT_PHYSICAL = "CLR|Threads|Current Physical Threads";
    public static final String LOCKS_CONTENTION_RATE = "CLR|Locks and Threads|Contention Rate Per Sec";
    /**
     * This path sits directly under the CLR root, with two segments where the other paths have
     * three or four.
     */
    public static final String EXCEPTIONS_THROWN = "CLR|Exceptions Thrown";

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private CLRMetrics()
    {
    }
}
