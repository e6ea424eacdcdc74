/*
 * Holds what the account level flow map shows for one application of a federated controller: its
 * identifier, display name, whether the current user may open it, where that controller is
 * reached, and its performance and exit-call figures. The class computes nothing. Callers fill it
 * through the setters or by adding to the collection that getExitStats returns.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An application of a federated controller on the account level flow map.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedAccountLevelFlowMapNode implements IFederatedAppFlowMapEntry, Serializable {
    private static final long serialVersionUID = 1L;

    private TransactionFlowItemIdentifier identifier;
    /**
     * This defaults to false, so an entry counts as not viewable until a caller sets it.
     */
    private boolean currentUserCanViewFlowMapEntry;
    private String flowMapEntryName;
    private String externalControllerHostname;
    /**
     * The port is kept as a string, so no numeric form or range is checked here.
     */
    private String externalControllerPort;
    private String externalControllerProtocol;
    /**
     * This starts as an empty stats object rather than null, so getStats returns non-null unless
     * setStats(null) is called.
     */
    private AggregatedPerformanceStats stats = new AggregatedPerformanceStats();
    /**
     * Unlike stats, this has no default, so it stays null until setBaselineStats is called.
     */
    private PerformanceStats baselineStats;
    /**
     * This starts empty, and the getter returns this live list, so callers can add exit stats in
     * place; setExitStats replaces it with the caller's own collection.
     */
    private Collection<ApplicationComponentExitStats> exitStats = new ArrayList<ApplicationComponentExitStats>();

    public FederatedAccountLevelFlowMapNode() {
    }

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
    }

    public boolean isCurrentUserCanViewFlowMapEntry() {
        return currentUserCanViewFlowMapEntry;
    }

    public void setCurrentUserCanViewFlowMapEntry(boolean currentUserCanViewFlowMapEntry) {
        this.currentUserCanViewFlowMapEntry = currentUserCanViewFlowMapEntry;
    }

    public String getFlowMapEntryName() {
        return flowMapEntryName;
    }

    public void setFlowMapEntryName(String flowMapEntryName) {
        this.flowMapEntryName = flowMapEntryName;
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

    public AggregatedPerformanceStats getStats() {
        return stats;
    }

    public void setStats(AggregatedPerformanceStats stats) {
        this.stats = stats;
    }

    public PerformanceStats getBaselineStats() {
        return baselineStats;
    }

    public void setBaselineStats(PerformanceStats baselineStats) {
        this.baselineStats = baselineStats;
    }

    public Collection<ApplicationComponentExitStats> getExitStats() {
        return exitStats;
    }

    public void setExitStats(Collection<ApplicationComponentExitStats> exitStats) {
        this.exitStats = exitStats;
    }

}
