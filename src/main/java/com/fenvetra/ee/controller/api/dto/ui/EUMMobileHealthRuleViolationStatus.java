/*
 * Holds three violation counts and one overall PerformanceState for a mobile app, as a plain bean.
 * The state is stored as given and is not computed from the counts.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

/**
 * Health rule violation counts of one mobile app and the overall state they give.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileHealthRuleViolationStatus {
    /**
     * Primitive int counts, so each reads 0 when never set; nothing here rejects negative values.
     */
    private int numNRCriticalViolations;
    private int numNRWarningViolations;
    /**
     * A count like the two fields above. No total is kept, so a caller that wants one must add the
     * three.
     */
    private int numNRNormal;
    /**
     * Null until set, because it is an object reference; setting the counts does not change it.
     */
    private PerformanceState overallPerformanceState;

    public int getNumNRCriticalViolations() {
        return numNRCriticalViolations;
    }

    public void setNumNRCriticalViolations(int numNRCriticalViolations) {
        this.numNRCriticalViolations = numNRCriticalViolations;
    }

    public int getNumNRWarningViolations() {
        return numNRWarningViolations;
    }

    public void setNumNRWarningViolations(int numNRWarningViolations) {
        this.numNRWarningViolations = numNRWarningViolations;
    }

    public int getNumNRNormal() {
        return numNRNormal;
    }

    public void setNumNRNormal(int numNRNormal) {
        this.numNRNormal = numNRNormal;
    }

    public PerformanceState getOverallPerformanceState() {
        return overallPerformanceState;
    }

    public void setOverallPerformanceState(PerformanceState overallPerformanceState) {
        this.overallPerformanceState = overallPerformanceState;
    }
}
