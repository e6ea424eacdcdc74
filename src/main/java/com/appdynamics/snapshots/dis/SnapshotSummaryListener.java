/*
 * Callback contract for SnapshotSummary consumers: each listener has a name, says whether a
 * summary interests it, and receives summaries through onMessage.
 */
package com.appdynamics.snapshots.dis;

import com.appdynamics.dis.snapshots.messages.SnapshotSummary;

public interface SnapshotSummaryListener {

    String SNAPSHOT_RSD_CONSUMED_FROM_DIS = "RequestSegmentData";
    String SNAPSHOT_PSD_CONSUMED_FROM_DIS = "ProcessSnapshotData";
    String SNAPSHOT_MSD_CONSUMED_FROM_DIS = "MachineSnapshotData";

    void onMessage(SnapshotSummary summary);

    boolean isInterestedIn(SnapshotSummary summary);

    String getName();
}
