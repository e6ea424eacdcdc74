/*
 * Adds, to a cross-application flow map entry, the host, port and protocol of the federated
 * controller that owns the application, plus the exit calls coming into it. It only holds these
 * values; nothing here computes or checks them.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An application of a federated controller on an application flow map.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedAppFlowMapAppEntry extends CrossAppFlowMapAppEntry implements IFederatedAppFlowMapEntry {
    private String externalControllerHostname;
    private String externalControllerPort;
    /**
     * The three location fields are plain strings with no default, and each stays null until it is
     * set.
     */
    private String externalControllerProtocol;
    /**
     * This starts as an empty list that the getter returns live, so callers may add incoming calls
     * in place; setIncomingExitCalls swaps in the caller's own collection as given.
     */
    private Collection<ApplicationComponentExitStats> incomingExitCalls = new ArrayList<ApplicationComponentExitStats>();

    public FederatedAppFlowMapAppEntry() {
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

    public String getExternalControllerProtocol() {
        return externalControllerProtocol;
    }

    public void setExternalControllerProtocol(String externalControllerProtocol) {
        this.externalControllerProtocol = externalControllerProtocol;
    }

    public Collection<ApplicationComponentExitStats> getIncomingExitCalls() {
        return incomingExitCalls;
    }

    public void setIncomingExitCalls(Collection<ApplicationComponentExitStats> incomingExitCalls) {
        this.incomingExitCalls = incomingExitCalls;
    }

}
