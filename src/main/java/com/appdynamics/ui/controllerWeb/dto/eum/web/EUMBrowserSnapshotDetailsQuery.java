/*
 * Names one browser snapshot to load, by application id, snapshot id and snapshot timestamp, each
 * a plain long property.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBrowserSnapshotDetailsQuery {
    /**
     * All three values start at 0 until set.
     */
    private long applicationId = 0L;
    private long snapshotId = 0L;
    private long snapshotTimestamp = 0L;

    public EUMBrowserSnapshotDetailsQuery() {
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public void setSnapshotTimestamp(long snapshotTimestamp) {
        this.snapshotTimestamp = snapshotTimestamp;
    }
}
