package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Performance of the exit calls of one kind from a tier to a called flow item.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentExitStats extends ATransactionFlowNodePerformanceStats {
    private TransactionExitPointCall exitPointCall;

    public ApplicationComponentExitStats() {
    }

    public TransactionExitPointCall getExitPointCall() {
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    /**
     * Copies identifier, exit point call and stats into the given object.
     */
    public void deepCopyTo(ApplicationComponentExitStats target) {
        target.setIdentifier(getIdentifier());
        target.setExitPointCall(exitPointCall);
        target.setStats(getStats());
        target.setBaselineStats(getBaselineStats());
    }

    @Override
    public String toString() {
        return "[id:" + getIdentifier() + ", Type:" + exitPointCall + ", " + getStats() + "]";
    }
}
