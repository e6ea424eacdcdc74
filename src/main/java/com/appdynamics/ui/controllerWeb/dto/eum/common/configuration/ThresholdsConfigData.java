/*
 * Gathers three response-time thresholds, slow, very slow and stall, each a ThresholdsMetric with
 * its own getter and setter. All three start null and are set independently; nothing here checks
 * how they compare with each other.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ThresholdsConfigData {
    /**
     * Null until its setter runs, and the getter then returns null rather than a default.
     */
    private ThresholdsMetric slowThreshold;
    private ThresholdsMetric verySlowThreshold;
    private ThresholdsMetric stallThreshold;

    public ThresholdsMetric getSlowThreshold() {
        return slowThreshold;
    }

    public void setSlowThreshold(ThresholdsMetric slowThreshold) {
        this.slowThreshold = slowThreshold;
    }

    public ThresholdsMetric getVerySlowThreshold() {
        return verySlowThreshold;
    }

    public void setVerySlowThreshold(ThresholdsMetric verySlowThreshold) {
        this.verySlowThreshold = verySlowThreshold;
    }

    public ThresholdsMetric getStallThreshold() {
        return stallThreshold;
    }

    public void setStallThreshold(ThresholdsMetric stallThreshold) {
        this.stallThreshold = stallThreshold;
    }
}
