/*
 * Application flow-map result that extends the flag base with the data to draw: an array of tier
 * stats, a single node-stats object, an array of other-application entries and an array of
 * federated upstream application entries. The node-level details type extends this class and
 * reuses these fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Flow map details of an application: its tiers, node, applications and federated applications.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationPerformanceDetails extends ATransactionFlowPerformanceDetails {
    private ApplicationComponentStats[] componentStats;
    /**
     * A single object rather than an array, unlike the other three fields; it is null unless set.
     */
    private ApplicationComponentNodeStats componentNodeStats;
    private CrossAppFlowMapAppEntry[] applicationStats;
    /**
     * Kept apart from applicationStats and typed as federated entries. Like the other arrays here,
     * it is stored by reference.
     */
    private FederatedAppFlowMapAppEntry[] federatedUpstreamApplicationStats;

    public ApplicationPerformanceDetails() {
    }

    public ApplicationComponentStats[] getComponentStats() {
        return componentStats;
    }

    public void setComponentStats(ApplicationComponentStats[] componentStats) {
        this.componentStats = componentStats;
    }

    public ApplicationComponentNodeStats getComponentNodeStats() {
        return componentNodeStats;
    }

    public void setComponentNodeStats(ApplicationComponentNodeStats componentNodeStats) {
        this.componentNodeStats = componentNodeStats;
    }

    public CrossAppFlowMapAppEntry[] getApplicationStats() {
        return applicationStats;
    }

    public void setApplicationStats(CrossAppFlowMapAppEntry[] applicationStats) {
        this.applicationStats = applicationStats;
    }

    public FederatedAppFlowMapAppEntry[] getFederatedUpstreamApplicationStats() {
        return federatedUpstreamApplicationStats;
    }

    public void setFederatedUpstreamApplicationStats(FederatedAppFlowMapAppEntry[] federatedUpstreamApplicationStats) {
        this.federatedUpstreamApplicationStats = federatedUpstreamApplicationStats;
    }

}
