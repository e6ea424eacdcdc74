/*
 * Holds three PerformanceValue counts, for slow, extremely slow and stalled requests, with a
 * factory that fills all three.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Numbers of slow, extremely slow and stalled requests.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CaptureRequestStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private PerformanceValue slow;
    private PerformanceValue extremelySlow;
    private PerformanceValue stalls;

    public CaptureRequestStats() {
    }

    public PerformanceValue getSlow() {
        return slow;
    }

    public void setSlow(PerformanceValue slow) {
        this.slow = slow;
    }

    public PerformanceValue getExtremelySlow() {
        return extremelySlow;
    }

    public void setExtremelySlow(PerformanceValue extremelySlow) {
        this.extremelySlow = extremelySlow;
    }

    public PerformanceValue getStalls() {
        return stalls;
    }

    public void setStalls(PerformanceValue stalls) {
        this.stalls = stalls;
    }

    /**
     * Each of the three fields gets its own new PerformanceValue built from -1 and 0f, so changing
     * one never changes another; the no-argument constructor instead leaves all three null.
     */
    public static CaptureRequestStats createEmptyStats() {
        CaptureRequestStats stats = new CaptureRequestStats();
        stats.setSlow(new PerformanceValue(-1, 0f));
        stats.setExtremelySlow(new PerformanceValue(-1, 0f));
        stats.setStalls(new PerformanceValue(-1, 0f));
        return stats;
    }
}
