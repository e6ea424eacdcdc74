/*
 * Holds screenshot settings for a mobile agent (enable, use over cellular, automatic), each a
 * boolean with a getter and a setter, plus a timestamp.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudMobileAgentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three flags start false in a new instance.
     */
    private boolean enableScreenshot;
    private boolean screenshotUseCellular;
    private boolean autoScreenshot;
    /**
     * The timestamp has a setter but no getter here, so it can be written but not read back
     * through this class.
     */
    private long timestamp;

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public void setEnableScreenshot(boolean enableScreenshot) {
        this.enableScreenshot = enableScreenshot;
    }

    public boolean isScreenshotUseCellular() {
        return screenshotUseCellular;
    }

    public void setScreenshotUseCellular(boolean screenshotUseCellular) {
        this.screenshotUseCellular = screenshotUseCellular;
    }

    public boolean isAutoScreenshot() {
        return autoScreenshot;
    }

    public void setAutoScreenshot(boolean autoScreenshot) {
        this.autoScreenshot = autoScreenshot;
    }

    /**
     * Stores the value as given; the method does not check it against the current time or any
     * range.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
