/*
 * Holds one int threshold for new crash alerts, plus a factory that returns a fresh instance with
 * Java field defaults.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudCrashAlertConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int newCrashAlertThreshold;

    public int getNewCrashAlertThreshold() {
        return newCrashAlertThreshold;
    }

    public void setNewCrashAlertThreshold(int newCrashAlertThreshold) {
        this.newCrashAlertThreshold = newCrashAlertThreshold;
    }


    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudCrashAlertConfig getDefaultEUMCrashAlertConfig() {
        // The default threshold is 0. Each call returns a new object, so changing one object
        // leaves every other default untouched.
        return new EUMCloudCrashAlertConfig();
    }
}
