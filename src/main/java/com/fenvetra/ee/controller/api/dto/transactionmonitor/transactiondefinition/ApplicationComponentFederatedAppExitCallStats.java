/*
 * Adds the federated application's name, the external controller's hostname, port and protocol,
 * and a view-permission flag to component exit stats, exposing them through the
 * IFederatedAppExitCallInfo getters and setters. Each accessor only reads or writes its own field;
 * BTFederatedAppExitCallStats holds the same five fields on the call graph side.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Federated app exit call specific information
 */

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentFederatedAppExitCallStats extends ApplicationComponentExitStats implements IFederatedAppExitCallInfo {

    private String appName;

    private String externalControllerHostname;
    /**
     * Port is kept as text, like hostname and protocol, so no numeric range is checked here.
     */
    private String externalControllerPort;
    private String externalControllerProtocol;

    /**
     * Defaults to false until a caller sets it, so an unset instance reports that the user cannot
     * view the app's details.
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
