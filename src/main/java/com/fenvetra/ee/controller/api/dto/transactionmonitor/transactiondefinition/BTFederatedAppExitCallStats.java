/*
 * Carries the same five federated fields as ApplicationComponentFederatedAppExitCallStats, but on
 * a call graph exit stat, so the app name, external controller hostname, port and protocol, and
 * view flag sit next to the exit point call and stats inherited from BTExitCallGraphStats. Because
 * it is a BTExitCallGraphStats, the static getStats lookups can return instances of it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Represents transaction metric stats for an exit point call that is resolved to be federated
 */

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTFederatedAppExitCallStats extends BTExitCallGraphStats implements IFederatedAppExitCallInfo {

    private String appName;

    private String externalControllerHostname;
    private String externalControllerPort;
    private String externalControllerProtocol;
    /**
     * Starts false; until set, the getter reports that the current user cannot view the app's
     * details.
     */
    private boolean currentUserCanViewAppDetails;

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getExternalControllerHostname() {
        return externalControllerHostname;
    }

    @Override
    public String getExternalControllerPort() {
        return externalControllerPort;
    }

    @Override
    public String getExternalControllerProtocol() {
        return externalControllerProtocol;
    }

    @Override
    public boolean isCurrentUserCanViewAppDetails() {
        return currentUserCanViewAppDetails;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public void setExternalControllerHostname(String externalControllerHostname) {
        this.externalControllerHostname = externalControllerHostname;
    }

    @Override
    public void setExternalControllerPort(String externalControllerPort) {
        // Stored as text with no parsing, so a malformed port passes through unchanged.
        this.externalControllerPort = externalControllerPort;
    }

    @Override
    public void setExternalControllerProtocol(String externalControllerProtocol) {
        this.externalControllerProtocol = externalControllerProtocol;
    }

    @Override
    public void setCurrentUserCanViewAppDetails(boolean currentUserCanViewAppDetails) {
        this.currentUserCanViewAppDetails = currentUserCanViewAppDetails;
    }
}
