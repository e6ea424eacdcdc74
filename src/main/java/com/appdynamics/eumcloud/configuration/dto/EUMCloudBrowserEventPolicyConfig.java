/*
 * Holds browser event policy switches for slow, periodic and error events, plus a periodic
 * interval in seconds. A static factory returns a new instance filled only with Java field
 * defaults.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudBrowserEventPolicyConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean slowEnabled;
    private boolean periodicEnabled;
    private boolean errorEnabled;
    /**
     * The interval has a setter but no getter in this class, so it can be written here but not
     * read back through these methods.
     */
    private long periodicIntervalSeconds;

    public boolean isSlowEnabled() {
        return slowEnabled;
    }

    public void setSlowEnabled(boolean slowEnabled) {
        this.slowEnabled = slowEnabled;
    }

    public boolean isPeriodicEnabled() {
        return periodicEnabled;
    }

    public void setPeriodicEnabled(boolean periodicEnabled) {
        this.periodicEnabled = periodicEnabled;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean errorEnabled) {
        this.errorEnabled = errorEnabled;
    }

    public void setPeriodicIntervalSeconds(long periodicIntervalSeconds) {
        this.periodicIntervalSeconds = periodicIntervalSeconds;
    }


    /**
     * @return a new instance with the default settings
     */
    public static EUMCloudBrowserEventPolicyConfig getDefaultBrowserEventPolicyConfig() {
        // The defaults are plain field defaults: all three flags are false and the interval is 0.
        // Each call builds a separate object, so a caller that edits its copy does not affect the
        // defaults that other callers receive.
        return new EUMCloudBrowserEventPolicyConfig();
    }
}
