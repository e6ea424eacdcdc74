/*
 * Mutable health summary for one tier of a federated application: an id set at construction plus
 * counts of nodes and components, and of nodes and transactions in normal, warning, critical and
 * unknown states. Every count starts at zero and is filled through its setter. equals and hashCode
 * cover all eleven fields, so two summaries match only when the id and every count agree.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true) @UiCodeGen @TSCodeGen(exclude = true)
public class FederatedTierHealthData {

    private long localIdForFederatedApp;
    private long nodeCount;
    private long componentCount;
    private long normalNodes;
    private long warningNodes;
    private long criticalNodes;
    private long unknownNodes;
    private long normalTransactions;
    private long warningTransactions;
    private long criticalTransactions;
    private long unknownTransactions;

    /**
     * This is the only constructor, so there is no no-argument form; every counter stays 0 until
     * its setter is called.
     */
    public FederatedTierHealthData(long localIdForFederatedApp) {
        this.localIdForFederatedApp = localIdForFederatedApp;
    }

    public long getLocalIdForFederatedApp() {
        return localIdForFederatedApp;
    }

    public void setLocalIdForFederatedApp(long localIdForFederatedApp) {
        this.localIdForFederatedApp = localIdForFederatedApp;
    }

    public long getNodeCount() {
        return nodeCount;
    }

    public void setNodeCount(long nodeCount) {
        this.nodeCount = nodeCount;
    }

    public long getComponentCount() {
        return componentCount;
    }

    public void setComponentCount(long componentCount) {
        this.componentCount = componentCount;
    }

    public long getNormalNodes() {
        return normalNodes;
    }

    public void setNormalNodes(long normalNodes) {
        this.normalNodes = normalNodes;
    }

    public long getWarningNodes() {
        return warningNodes;
    }

    public void setWarningNodes(long warningNodes) {
        this.warningNodes = warningNodes;
    }

    public long getCriticalNodes() {
        return criticalNodes;
    }

    public void setCriticalNodes(long criticalNodes) {
        this.criticalNodes = criticalNodes;
    }

    public long getUnknownNodes() {
        return unknownNodes;
    }

    public void setUnknownNodes(long unknownNodes) {
        this.unknownNodes = unknownNodes;
    }

    public long getNormalTransactions() {
        return normalTransactions;
    }

    public void setNormalTransactions(long normalTransactions) {
        this.normalTransactions = normalTransactions;
    }

    public long getWarningTransactions() {
        return warningTransactions;
    }

    public void setWarningTransactions(long warningTransactions) {
        this.warningTransactions = warningTransactions;
    }

    public long getCriticalTransactions() {
        return criticalTransactions;
    }

    public void setCriticalTransactions(long criticalTransactions) {
        this.criticalTransactions = criticalTransactions;
    }

    public long getUnknownTransactions() {
        return unknownTransactions;
    }

    public void setUnknownTransactions(long unknownTransactions) {
        this.unknownTransactions = unknownTransactions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to an instance of this class, even when every count is identical.
        if (o == null || getClass() != o.getClass()) return false;

        FederatedTierHealthData that = (FederatedTierHealthData) o;

        // Fields are compared one by one and the first mismatch returns false; a field added to
        // the class has to be added both here and in hashCode to keep the two consistent.
        if (localIdForFederatedApp != that.localIdForFederatedApp) return false;
        if (nodeCount != that.nodeCount) return false;
        if (componentCount != that.componentCount) return false;
        if (normalNodes != that.normalNodes) return false;
        if (warningNodes != that.warningNodes) return false;
        if (criticalNodes != that.criticalNodes) return false;
        if (unknownNodes != that.unknownNodes) return false;
        if (normalTransactions != that.normalTransactions) return false;
        if (warningTransactions != that.warningTransactions) return false;
        if (criticalTransactions != that.criticalTransactions) return false;
        return unknownTransactions == that.unknownTransactions;

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high 32 bits into its low 32 bits, the same
        // result as Long.hashCode; for example 5 gives 5, while 4294967296 (2^32) gives (2^32 ^ 1)
        // cast to int, which is 1.
        int result = (int) (localIdForFederatedApp ^ (localIdForFederatedApp >>> 32));
        // Multiplying the running result by 31 before adding each field makes the hash depend on
        // field order: with a prior result r, normalNodes 3 and warningNodes 0 give 961r + 93,
        // while 0 and 3 give 961r + 3.
        result = 31 * result + (int) (nodeCount ^ (nodeCount >>> 32));
        result = 31 * result + (int) (componentCount ^ (componentCount >>> 32));
        result = 31 * result + (int) (normalNodes ^ (normalNodes >>> 32));
        result = 31 * result + (int) (warningNodes ^ (warningNodes >>> 32));
        result = 31 * result + (int) (criticalNodes ^ (criticalNodes >>> 32));
        result = 31 * result + (int) (unknownNodes ^ (unknownNodes >>> 32));
        result = 31 * result + (int) (normalTransactions ^ (normalTransactions >>> 32));
        result = 31 * result + (int) (warningTransactions ^ (warningTransactions >>> 32));
        result = 31 * result + (int) (criticalTransactions ^ (criticalTransactions >>> 32));
        result = 31 * result + (int) (unknownTransactions ^ (unknownTransactions >>> 32));
        return result;
    }
}
