/*
 * Lists hardware metric names for databases on Amazon RDS. Unlike the other metric lists, these
 * are written out whole rather than built from STATS_P. Each joins Hardware Resources, a resource
 * group and the measure with |, and the unit is part of the name.
 */
package com.fenvetra.ee.metrics.dbmon;

/**
 * Hardware metrics of databases hosted on Amazon RDS. Every public String constant is a metric
 * name (read by reflection).
 */
public final class RDSHardwareMetrics {
    public static final String CPU_UTILIZATION = "Hardware Resources|CPU|%Busy";
    public static final String FREEABLE_MEMORY = "Hardware Resources|Memory|Free (MB)";
    public static final String FREE_STORAGE_SPACE = "Hardware Resources|Disks|Free Storage Space (MB)";
    public static final String READ_IOPS = "Hardware Resources|Disks|Reads/sec";
    public static final String WRITE_IOPS = "Hardware Resources|Disks|Writes/sec";
    public static final String READ_THROUGHPUT = "Hardware Resources|Disks|KB read/sec";
    public static final String WRITE_THROUGHPUT = "Hardware Resources|Disks|KB written/sec";
    public static final String DISK_QUEUE_DEPTH = "Hardware Resources|Disks|Disk Queue Length";
    public static final String NETWORK_RECEIVE_THROUGHPUT = "Hardware Resources|Network|Incoming KB/sec";
    public static final String NETWORK_TRANSMIT_THROUGHPUT = "Hardware Resources|Network|Outgoing KB/sec";

    /**
     * Private, so the class cannot be instantiated.
     */
    private RDSHardwareMetrics() {
    }
}
