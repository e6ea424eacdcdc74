/*
 * Machine snapshot data kinds; only a summary kind is defined.
 */
package com.appdynamics.dis.snapshots.metadata;

public enum MachineSnapshotDataType {
    MACHINE_SNAPSHOT_SUMMARY;
}
