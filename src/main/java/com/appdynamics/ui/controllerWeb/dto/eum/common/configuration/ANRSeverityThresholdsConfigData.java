/*
 * Mutable bean holding two severity thresholds, each set on its own through a setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Warning and critical thresholds of the application-not-responding severity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ANRSeverityThresholdsConfigData {

    /**
     * Both thresholds default to 0 and are stored as given; nothing here orders them against each
     * other or rejects negative values.
     */
    private long warningThreshold;
    private long criticalThreshold;

    public ANRSeverityThresholdsConfigData() {
    }

    public long getWarningThreshold() {
        return warningThreshold;
    }

    public void setWarningThreshold(long warningThreshold) {
        this.warningThreshold = warningThreshold;
    }

    public long getCriticalThreshold() {
        return criticalThreshold;
    }

    public void setCriticalThreshold(long criticalThreshold) {
        this.criticalThreshold = criticalThreshold;
    }
}
