/*
 * Mutable bean with a single int threshold set after construction.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Threshold of new crashes that raises a crash alert.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CrashAlertsConfigData {

    /**
     * Defaults to 0 when never set; negative values are not rejected.
     */
    private int threshold;

    public CrashAlertsConfigData() {
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
