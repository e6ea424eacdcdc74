/*
 * Holds flow map performance details of a business transaction or group: per-component stats, the
 * component call graph, cross-application entries, federated upstream application entries, extra
 * request stats and an execution time in milliseconds. It extends
 * ATransactionFlowPerformanceDetails and has no logic beyond accessors; component stats can be set
 * from an array or from a Collection.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ExtraRequestStats;

import java.util.Collection;

/**
 * Flow map details of a business transaction or group.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BusinessTransactionObjectPerformanceDetails extends ATransactionFlowPerformanceDetails {
    private BTComponentStats[] componentStats;
    private BTComponentCallGraphStats componentCallGraphStats;
    private CrossAppBTFlowMapAppEntry[] applicationStats;
    private FederatedAppBTFlowMapAppEntry[] federatedUpstreamApplicationStats;
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long executionTimeInMilliSecs;
    private ExtraRequestStats extraRequestStats;

    public BusinessTransactionObjectPerformanceDetails() {
    }

    public BTComponentStats[] getComponentStats() {
        return componentStats;
    }

    public void setComponentStats(BTComponentStats[] componentStats) {
        this.componentStats = componentStats;
    }

    public BTComponentCallGraphStats getComponentCallGraphStats() {
        return componentCallGraphStats;
    }

    public void setComponentCallGraphStats(BTComponentCallGraphStats componentCallGraphStats) {
        this.componentCallGraphStats = componentCallGraphStats;
    }

    public CrossAppBTFlowMapAppEntry[] getApplicationStats() {
        return applicationStats;
    }

    public void setApplicationStats(CrossAppBTFlowMapAppEntry[] applicationStats) {
        this.applicationStats = applicationStats;
    }

    public FederatedAppBTFlowMapAppEntry[] getFederatedUpstreamApplicationStats() {
        return federatedUpstreamApplicationStats;
    }

    public void setFederatedUpstreamApplicationStats(FederatedAppBTFlowMapAppEntry[] federatedUpstreamApplicationStats) {
        this.federatedUpstreamApplicationStats = federatedUpstreamApplicationStats;
    }

    public long getExecutionTimeInMilliSecs() {
        return executionTimeInMilliSecs;
    }

    public void setExecutionTimeInMilliSecs(long executionTimeInMilliSecs) {
        this.executionTimeInMilliSecs = executionTimeInMilliSecs;
    }

    public ExtraRequestStats getExtraRequestStats() {
        return extraRequestStats;
    }

    public void setExtraRequestStats(ExtraRequestStats extraRequestStats) {
        this.extraRequestStats = extraRequestStats;
    }

    /**
     * Null stores null; otherwise the collection is copied into a new array in iteration order, so
     * later changes to the collection do not reach this object. With two overloads of this name,
     * passing a bare null does not compile without a cast.
     */
    public void setComponentStats(Collection<BTComponentStats> componentStats) {
        this.componentStats = componentStats == null ? null : componentStats.toArray(new BTComponentStats[componentStats.size()]);
    }
}
