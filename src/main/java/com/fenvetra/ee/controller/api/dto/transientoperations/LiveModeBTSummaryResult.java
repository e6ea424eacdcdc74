/*
 * Result DTO holding a single array of TransientBTInfo, stored and returned by reference with no
 * copy or null check.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Business transactions seen in live mode.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LiveModeBTSummaryResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private TransientBTInfo[] transientBTInfos;

    public TransientBTInfo[] getTransientBTInfos() {
        return transientBTInfos;
    }

    /**
     * Null and empty arrays are both accepted unchanged, so readers must handle both cases.
     */
    public void setTransientBTInfos(TransientBTInfo[] transientBTInfos) {
        this.transientBTInfos = transientBTInfos;
    }
}
