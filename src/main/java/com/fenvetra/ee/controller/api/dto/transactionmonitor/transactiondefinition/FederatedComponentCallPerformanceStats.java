/*
 * Pairs one call path into a federated tier with the performance figures measured for it. Both are
 * held by reference and start null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance of calls into a tier of a federated controller.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedComponentCallPerformanceStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only the implicit default constructor exists, so a caller must set both fields through the
     * setters before either getter returns a value.
     */
    private FederatedComponentCall callPath;
    private PerformanceStats stats;

    public FederatedComponentCall getCallPath() {
        return callPath;
    }

    public void setCallPath(FederatedComponentCall callPath) {
        this.callPath = callPath;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

}
