/*
 * Holds one application entry of a cross-application snapshot flow map together with the
 * identifier string of the snapshot taken on it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An application on a snapshot flow map with the snapshot taken there.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CrossAppSnapshotFlowMapAppEntry extends CrossAppBTFlowMapAppEntry implements ICrossAppSnapshotFlowMapAppEntry {
    /**
     * This is null until setSnapshotGuid is called, and no code here checks its format.
     */
    private String snapshotGuid;

    public CrossAppSnapshotFlowMapAppEntry() {
    }

    public String getSnapshotGuid() {
        return snapshotGuid;
    }

    public void setSnapshotGuid(String snapshotGuid) {
        this.snapshotGuid = snapshotGuid;
    }

}
