package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the Node.js process metrics registered for an application; every public static String
 * is a metric name (read by reflection).
 */
public final class NodejsProcessMetrics
{
    public static final String CPU_USAGE = "Process|CPU|%Busy";
    public static final String MEMORY_HEAP_USED_MB = "Process|Memory|Heap Used (MB)";
    public static final String MEMORY_HEAP_TOTAL_MB = "Process|Memory|Heap Total (MB)";
    public static final String MEMORY_RSS_MB = "Process|Memory|RSS (MB)";
    public static final String GC_FULL_COLLECTIONS = "Process|Garbage Collection|Full GCs per min";
    public static final String GC_INCREMENTAL_COLLECTIONS = "Process|Garbage Collection|Incremental GCs per min";
    public static final String EVENT_LOOP_TICK_LENGTH = "Process|Event Loop|Average Tick Length (ms)";
    public static final String IO_OPEN_HANDLES = "Process|IO|Open Handles";

    private NodejsProcessMetrics()
    {
    }
}
