/*
 * Result DTO holding two independent arrays, business transaction details and per entry point
 * counts; nothing checks that the counts match the number of details.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The business transactions found by discovery and the count per entry point type.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTDiscoveryResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private TransientBTInfo[] transientBTInfos;
    /**
     * Held by reference, like transientBTInfos; null, empty or duplicate entry point entries are
     * all stored as given.
     */
    private EntryPointTypeAndCount[] summary;

    public TransientBTInfo[] getTransientBTInfos() {
        return transientBTInfos;
    }

    public void setTransientBTInfos(TransientBTInfo[] transientBTInfos) {
        this.transientBTInfos = transientBTInfos;
    }

    public EntryPointTypeAndCount[] getSummary() {
        return summary;
    }

    public void setSummary(EntryPointTypeAndCount[] summary) {
        this.summary = summary;
    }
}
