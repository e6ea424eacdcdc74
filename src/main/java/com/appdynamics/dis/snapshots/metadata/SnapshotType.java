/*
 * Snapshot categories: machine, process, request segment, request segment v2.
 */
package com.appdynamics.dis.snapshots.metadata;

public enum SnapshotType {
    MSD,
    PSD,
    RSD,
    RSD_V2;
}
