/*
 * Carries four values that together point at a snapshot segment held elsewhere: an entity id, a
 * snapshot GUID, the sequence counter of an exit call, and a time range. It is a plain mutable
 * bean with one getter and one setter per field and no checks, so whatever is set is returned
 * unchanged.
 */
package com.appdynamics.ui.api.apm.snapshot.federatedReference;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RemoteSegmentReferenceItem {

    private long federatedEntityId;
    private String snapshotGuid;
    private long exitCallSnapshotSequenceCounter;
    /**
     * Null until set, while the two long fields start at 0.
     */
    private TimeRangeSpecifier timeRangeSpecifier;

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public long getFederatedEntityId() {
        return federatedEntityId;
    }

    public void setFederatedEntityId(long federatedEntityId) {
        this.federatedEntityId = federatedEntityId;
    }

    public String getSnapshotGuid() {
        return snapshotGuid;
    }

    public void setSnapshotGuid(String snapshotGuid) {
        this.snapshotGuid = snapshotGuid;
    }

    public long getExitCallSnapshotSequenceCounter() {
        return exitCallSnapshotSequenceCounter;
    }

    public void setExitCallSnapshotSequenceCounter(long exitCallSnapshotSequenceCounter) {
        this.exitCallSnapshotSequenceCounter = exitCallSnapshotSequenceCounter;
    }
}
