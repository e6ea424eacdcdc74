/*
 * Holds a warning threshold and a critical threshold as longs, each with a getter and a setter.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudANRSeverityThresholdConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both values start at 0, and the setters do not check their order, so a warning value above
     * the critical value is stored just as given.
     */
    private long warningThreshold;
    private long criticalThreshold;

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
