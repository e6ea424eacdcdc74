/*
 * Exit stats for a call that leaves the current application. It adds the target application's name
 * and a viewing-permission flag to the inherited exit stats and exposes them through
 * ICrossAppExitCallInfo.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Exit call stats from a tier to another application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentCrossAppExitCallStats extends ApplicationComponentExitStats implements ICrossAppExitCallInfo {
    private String appName;
    /**
     * False unless set, so by default the target application reads as not viewable.
     */
    private boolean currentUserCanViewAppDetails;

    public ApplicationComponentCrossAppExitCallStats() {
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

}
