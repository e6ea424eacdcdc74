/*
 * Node-level flow-map details with exactly the fields and behavior of
 * ApplicationPerformanceDetails, under a distinct type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Flow map details of one node.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentNodePerformanceDetails extends ApplicationPerformanceDetails {
    public ApplicationComponentNodePerformanceDetails() {
    }

}
