package com.fenvetra.ee.metrics.dbmon;

import static com.fenvetra.ee.metrics.dbmon.DBMetrics.IO_P;

/**
 * Per data file IO metrics of SQL Server; only the last path segment is compared, so the file
 * name between IO_P and it is free. Every public String constant is a metric name (read by
 * reflection).
 */
public final class FileIOMetrics {
    public static final String NUM_OF_READS = IO_P + "Number of Reads";
    public static final String NUM_OF_WRITES = IO_P + "Number of Writes";
    public static final String NUM_OF_BYTES_READ = IO_P + "Bytes Read";
    public static final String NUM_OF_BYTES_WRITTEN = IO_P + "Bytes Written";
    public static final String IO_STALL_READ_MS = IO_P + "IO Stall Read (ms)";
    public static final String IO_STALL_WRITE_MS = IO_P + "IO Stall Write (ms)";
    public static final String SIZE_ON_DISK_BYTES = IO_P + "Size on Disk (bytes)";

    private FileIOMetrics() {
    }
}
