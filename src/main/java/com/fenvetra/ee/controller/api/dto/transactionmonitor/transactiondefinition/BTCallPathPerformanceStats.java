/*
 * Serializable pairing of one business transaction call path with the performance stats measured
 * for it; both fields are plain, unchecked references.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance of one call path of a business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathPerformanceStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The stats are attached to this component object; either field may be null.
     */
    private BTCallPathComponent callPath;
    private PerformanceStats stats;

    public BTCallPathComponent getCallPath() {
        return callPath;
    }

    public void setCallPath(BTCallPathComponent callPath) {
        this.callPath = callPath;
    }

    public PerformanceStats getStats() {
        return stats;
    }

    public void setStats(PerformanceStats stats) {
        this.stats = stats;
    }

}
