/*
 * Holds the fixed names of the JVM metrics as constants. Each name is a '|'-separated path that
 * starts with the JVM group.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the JVM metrics registered for an application; every public static String is a
 * metric name (read by reflection).
 */
public final class JVMMetrics
{
    /**
     * Heap figures come in megabytes, except HEAP_USED_PERCENT, which is a percentage; each is a
     * separate metric.
     */
    public static final String HEAP_USED_MB = "JVM|Memory:Heap|Current Usage (MB)";
    public static final String HEAP_COMMITTED_MB = "JVM|Memory:Heap|Committed (MB)";
    public static final String HEAP_MAX_MB = "JVM|Memory:Heap|Max Available (MB)";
    public static final String HEAP_USED_PERCENT = "JVM|Memory:Heap|Used %";
    public static final String NON_HEAP_USED_MB = "JVM|Memory:Non-Heap|Current Usage (MB)";
    /**
     * Garbage collection values are per-minute figures: time in milliseconds, and counts of major
     * and minor collections.
     */
    public static final String GC_TIME_SPENT_PER_MIN = "JVM|Garbage Collection|GC Time Spent Per Min (ms)";
    public static final String GC_MAJOR_COLLECTIONS_PER_MIN = "JVM|Garbage Collection|Number of Major Collections Per Min";
    public static final String GC_MINOR_COLLECTIONS_PER_MIN = "JVM|Garbage Collection|Number of Minor Collections Per Min";
    public static final String THREADS_LIVE = "JVM|Threads|Current No. of Threads";
    public static final String CLASSES_LOADED = "JVM|Classes|Current Loaded Class Count";
    /**
     * The process CPU metrics sit directly under the JVM group, without a middle segment.
     */
    public static final String PROCESS_CPU_USAGE = "JVM|Process CPU Usage %";
    public static final String PROCESS_CPU_BURNT = "JVM|Process CPU Burnt (ms/min)";

    /**
     * Since the metric names are gathered by reflection, any public static String added here is
     * taken as a metric.
     */
    private JVMMetrics()
    {
    }
}
