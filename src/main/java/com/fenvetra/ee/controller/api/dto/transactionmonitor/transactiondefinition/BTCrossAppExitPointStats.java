/*
 * Exit point stats for calls into another application. It adds the target application's name, a
 * viewing-permission flag and snapshot GUIDs, and reports the called item as its identifier.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Exit calls of a business transaction into another application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCrossAppExitPointStats extends BTExitPointStats implements ICrossAppExitCallInfo {
    private String appName;
    private boolean currentUserCanViewAppDetails;
    private String[] snapshotGuids;

    public BTCrossAppExitPointStats() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isCurrentUserCanViewAppDetails() {
        return currentUserCanViewAppDetails;
    }

    public void setCurrentUserCanViewAppDetails(boolean currentUserCanViewAppDetails) {
        this.currentUserCanViewAppDetails = currentUserCanViewAppDetails;
    }

    public String[] getSnapshotGuids() {
        return snapshotGuids;
    }

    /**
     * Varargs stores the given array itself; calling with no arguments gives an empty array.
     */
    public void setSnapshotGuids(String... snapshotGuids) {
        this.snapshotGuids = snapshotGuids;
    }

    /**
     * Implements getIdentifier by returning the called item identifier, so the two always match;
     * there is no separate identifier field.
     */
    @Override
    public TransactionFlowItemIdentifier getIdentifier() {
        return getCalledItemIdentifier();
    }
}
