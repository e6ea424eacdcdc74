/*
 * Serializable wrapper that holds the root of a business transaction's call graph: the stats of
 * its starting tier, from which the exit-call and thread-task arrays branch.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Call graph stats of a business transaction from its starting tier.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallGraphStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the rest of the graph is reached only through this object.
     */
    private BTComponentCallGraphStats startingComponentStats;

    public BTCallGraphStats() {
    }

    public BTComponentCallGraphStats getStartingComponentStats() {
        return startingComponentStats;
    }

    public void setStartingComponentStats(BTComponentCallGraphStats startingComponentStats) {
        this.startingComponentStats = startingComponentStats;
    }

}
