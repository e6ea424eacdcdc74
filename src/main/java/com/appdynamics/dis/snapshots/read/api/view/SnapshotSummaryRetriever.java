package com.appdynamics.dis.snapshots.read.api.view;

import com.appdynamics.dis.snapshots.read.api.filter.SnapshotSummaryFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;

/**
 * Reads the summary of one snapshot.
 */
public interface SnapshotSummaryRetriever {

    /**
     * @return the snapshot, or null when none matches
     */
    RequestSegmentData getRsdForSummary(SnapshotSummaryFilter filter);
}
