/*
 * Holds the fixed names of the machine-level metrics as constants. Each name is a path whose
 * segments are separated by '|'.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the machine (hardware) metrics registered for an application; every public static
 * String is a metric name (read by reflection).
 */
public final class HardwarePerformanceMetrics
{
    /**
     * Each name reads from the group down to the measurement: "Hardware Resources", then the
     * resource such as CPU, then the value such as %Busy.
     */
    public static final String CPU_BUSY = "Hardware Resources|CPU|%Busy";
    public static final String CPU_IDLE = "Hardware Resources|CPU|%Idle";
    /**
     * Memory is given both as percentages and as megabytes; each form is its own metric, and none
     * is computed here from the others.
     */
    public static final String MEMORY_USED_PERCENT = "Hardware Resources|Memory|Used %";
    public static final String MEMORY_FREE_PERCENT = "Hardware Resources|Memory|Free %";
    public static final String MEMORY_USED_MB = "Hardware Resources|Memory|Used (MB)";
    public static final String MEMORY_FREE_MB = "Hardware Resources|Memory|Free (MB)";
    public static final String MEMORY_TOTAL_MB = "Hardware Resources|Memory|Total (MB)";
    /**
     * Disk and network metrics are per-second rates, as operation counts or as kilobytes.
     */
    public static final String DISKS_READS_PER_SEC = "Hardware Resources|Disks|Reads/sec";
    public static final String DISKS_WRITES_PER_SEC = "Hardware Resources|Disks|Writes/sec";
    public static final String DISKS_KB_READ_PER_SEC = "Hardware Resources|Disks|KB read/sec";
    public static final String DISKS_KB_WRITTEN_PER_SEC = "Hardware Resources|Disks|KB written/sec";
    public static final String NETWORK_INCOMING_KB_PER_SEC = "Hardware Resources|Network|Incoming KB/sec";
    public static final String NETWORK_OUTGOING_KB_PER_SEC = "Hardware Resources|Network|Outgoing KB/sec";

    /**
     * Because the metric names are collected by reflection, a new public static String here
     * becomes a metric, so no other constant of that kind belongs in this class.
     */
    private HardwarePerformanceMetrics()
    {
    }
}
