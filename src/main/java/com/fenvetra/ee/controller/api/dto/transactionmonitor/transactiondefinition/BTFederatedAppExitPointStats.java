/*
 * Exit point stats for a call into a federated app, adding its name, external controller hostname
 * and port, a view flag and snapshot GUIDs. getIdentifier is overridden to return the called
 * item's identifier, so any code keying on getIdentifier sees the called item for this object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Transaction stats for a federated app exit point.
 */

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTFederatedAppExitPointStats extends BTExitPointStats implements ICrossAppExitCallInfo {
    private String appName;
    /**
     * No protocol field here, unlike the two federated exit call stats classes.
     */
    private String externalControllerHostname;
    private String externalControllerPort;
    private boolean currentUserCanViewAppDetails;

    /**
     * Holds whatever array setSnapshotGuids received; a no-argument call stores an empty array,
     * and a passed array is kept by reference, not copied.
     */
    private String[] snapshotGuids;

    @Override
    public TransactionFlowItemIdentifier getIdentifier() {
        return getCalledItemIdentifier();
    }

    @Override
    public boolean isCurrentUserCanViewAppDetails() {
        return currentUserCanViewAppDetails;
    }

    @Override
    public void setCurrentUserCanViewAppDetails(boolean currentUserCanView) {
        this.currentUserCanViewAppDetails = currentUserCanView;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String[] getSnapshotGuids() {
        return snapshotGuids;
    }

    public void setSnapshotGuids(String... snapshotGuids) {
        this.snapshotGuids = snapshotGuids;
    }

    public String getExternalControllerHostname() {
        return externalControllerHostname;
    }

    public void setExternalControllerHostname(String externalControllerHostname) {
        this.externalControllerHostname = externalControllerHostname;
    }

    public String getExternalControllerPort() {
        return externalControllerPort;
    }

    public void setExternalControllerPort(String externalControllerPort) {
        this.externalControllerPort = externalControllerPort;
    }
}
