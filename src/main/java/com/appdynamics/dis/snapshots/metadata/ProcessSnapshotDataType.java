/*
 * Process snapshot data kinds: allocations, BT calls, properties, summary.
 */
package com.appdynamics.dis.snapshots.metadata;

public enum ProcessSnapshotDataType {
    PROCESS_SNAPSHOT_ALLOCATION_DATA,
    PROCESS_SNAPSHOT_BT_CALLS,
    PROCESS_SNAPSHOT_PROPERTIES,
    PROCESS_SNAPSHOT_SUMMARY;
}
