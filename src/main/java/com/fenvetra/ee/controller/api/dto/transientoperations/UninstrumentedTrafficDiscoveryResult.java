/*
 * Result type holding an array of call graphs. As an ITransientOperationResult, it can be placed
 * in TransientData's data array.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;

/**
 * Call graphs of traffic no business transaction covers.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class UninstrumentedTrafficDiscoveryResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    /**
     * The name is singular, but the field holds an array, which is null until set.
     */
    private CallGraph[] callGraph;

    public CallGraph[] getCallGraph() {
        return callGraph;
    }

    public void setCallGraph(CallGraph[] callGraph) {
        this.callGraph = callGraph;
    }
}
