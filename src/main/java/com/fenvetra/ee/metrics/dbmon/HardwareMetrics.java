/*
 * Lists the host-level metric names that DBMetrics reads by reflection from every public String
 * field into its hardware set, and isValidMetric accepts these only while the monitor config has
 * OS monitoring enabled. Each value has the form Hardware Resources|group|name, which the hardware
 * pattern matches, so a name converts between standard and per-server form unchanged apart from
 * the prefix, for example Hardware Resources|CPU|%Busy becomes DB|Server:7|Hardware
 * Resources|CPU|%Busy.
 */
package com.fenvetra.ee.metrics.dbmon;

/**
 * This class defines metric names related to hardware.
 */
public class HardwareMetrics {

    // CPU metrics
    public static final String CPU_PERCENT_BUSY = "Hardware Resources|CPU|%Busy";
    public static final String CPU_PERCENT_USER = "Hardware Resources|CPU|User";
    public static final String CPU_PERCENT_SYSTEM = "Hardware Resources|CPU|System";
    public static final String CPU_PERCENT_IOWAIT = "Hardware Resources|CPU|IOWait";
    public static final String CPU_PERCENT_STEAL = "Hardware Resources|CPU|%Stolen";
    public static final String CPU_PERCENT_IDLE = "Hardware Resources|CPU|%Idle";

    // Disk metrics
    public static final String DISKS_READS_PER_SEC = "Hardware Resources|Disks|Reads/sec";
    /**
     * This value and the other Reads/sec, Writes/sec and KB written/sec names, along with %Busy
     * and the four memory names, also appear in the MSSQL list in DBMetrics, so for MSSQL servers
     * these nine are accepted even when OS monitoring is off.
     */
    public static final String DISKS_READS_KB_PER_SEC = "Hardware Resources|Disks|KB read/sec";
    public static final String DISKS_WRITES_PER_SEC = "Hardware Resources|Disks|Writes/sec";
    public static final String DISKS_WRITES_KB_PER_SEC = "Hardware Resources|Disks|KB written/sec";
    public static final String DISKS_QUEUE_LENGTH = "Hardware Resources|Disks|Disk Queue Length";

    // Network metrics
    public static final String NETWORK_INCOMING_KB_PER_SEC = "Hardware Resources|Network|Incoming KB/sec";
    public static final String NETWORK_INCOMING_ERRORS = "Hardware Resources|Network|Incoming Errors";
    public static final String NETWORK_OUTGOING_KB_PER_SEC = "Hardware Resources|Network|Outgoing KB/sec";
    public static final String NETWORK_OUTGOING_ERRORS = "Hardware Resources|Network|Outgoing Errors";

    // Memory metrics
    public static final String MEMORY_USED_MB = "Hardware Resources|Memory|Used (MB)";
    public static final String MEMORY_USED_PERCENT = "Hardware Resources|Memory|Used %";
    public static final String MEMORY_FREE_MB = "Hardware Resources|Memory|Free (MB)";
    public static final String MEMORY_TOTAL_MB = "Hardware Resources|Memory|Total (MB)";

    // System metrics
    public static final String SYSTEM_RUN_QUEUE_DEPTH = "Hardware Resources|System|RQ";

}
