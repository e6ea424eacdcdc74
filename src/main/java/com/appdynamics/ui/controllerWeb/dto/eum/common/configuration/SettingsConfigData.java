/*
 * Groups several settings into one bean: thresholds, percentile metrics, session monitoring and
 * whether IP addresses are shown. Each part is set and read on its own, and no setter touches
 * another field, so a partly filled object is allowed.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SettingsConfigData {
    /**
     * Null until setThresholds is called; the same holds for percentileMetrics and
     * sessionsMonitor.
     */
    private ThresholdsConfigData thresholds;
    private double[] percentileMetrics;
    private SessionConfigData sessionsMonitor;

    /**
     * Defaults to false, as any Java boolean field does.
     */
    private boolean ipAddressDisplayed;

    public ThresholdsConfigData getThresholds() {
        return thresholds;
    }

    public void setThresholds(final ThresholdsConfigData endUserExperienceThreshold) {
        this.thresholds = endUserExperienceThreshold;
    }

    /**
     * Returns the stored array itself, so a change to its entries also shows in this object.
     */
    public double[] getPercentileMetrics() {
        return percentileMetrics;
    }

    public void setPercentileMetrics(final double[] percentileMetric) {
        this.percentileMetrics = percentileMetric;
    }

    public SessionConfigData getSessionsMonitor() {
        return sessionsMonitor;
    }

    public void setSessionsMonitor(SessionConfigData sessionsMonitor) {
        this.sessionsMonitor = sessionsMonitor;
    }

    public boolean isIpAddressDisplayed() {
        return ipAddressDisplayed;
    }

    public void setIpAddressDisplayed(boolean ipAddressDisplayed) {
        this.ipAddressDisplayed = ipAddressDisplayed;
    }
}
