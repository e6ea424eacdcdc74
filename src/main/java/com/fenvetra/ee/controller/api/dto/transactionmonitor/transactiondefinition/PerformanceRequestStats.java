/*
 * Bundles the performance stats of a period with two sets of capture request stats, one of them
 * end to end, and a flag telling whether stats were found; every part starts null or false and is
 * set by the caller.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Performance stats with the request capture stats of the same period.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PerformanceRequestStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private PerformanceStats performanceStats;
    private CaptureRequestStats captureRequestStats;
    /**
     * Held apart from captureRequestStats; either one can be null while the other is set.
     */
    private CaptureRequestStats endToEndCaptureRequestStats;
    /**
     * False by default, so a freshly built instance reads as having no stats until a caller sets
     * it.
     */
    private boolean statsAvailable;

    public PerformanceRequestStats() {
    }

    public PerformanceStats getPerformanceStats() {
        return performanceStats;
    }

    public void setPerformanceStats(PerformanceStats performanceStats) {
        this.performanceStats = performanceStats;
    }

    public CaptureRequestStats getCaptureRequestStats() {
        return captureRequestStats;
    }

    public void setCaptureRequestStats(CaptureRequestStats captureRequestStats) {
        this.captureRequestStats = captureRequestStats;
    }

    public CaptureRequestStats getEndToEndCaptureRequestStats() {
        return endToEndCaptureRequestStats;
    }

    public void setEndToEndCaptureRequestStats(CaptureRequestStats endToEndCaptureRequestStats) {
        this.endToEndCaptureRequestStats = endToEndCaptureRequestStats;
    }

    public boolean isStatsAvailable() {
        return statsAvailable;
    }

    public void setStatsAvailable(boolean statsAvailable) {
        this.statsAvailable = statsAvailable;
    }

}
