/*
 * Holds three response time thresholds, for slow, very slow and stalled. Each threshold is an
 * EUMCloudThreshold object whose type string says how its value is read. A static factory fills
 * all three with fixed defaults, while a plain new instance leaves them null.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

/**
 * Thresholds above which a page or request counts as slow, very slow or stalled.
 */
public class EUMCloudThresholdConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These constants are the type strings that the default config puts into its thresholds.
     */
    public static final String STANDARD_DEVIATION = "STANDARD_DEVIATION";
    public static final String STATIC_MS = "STATIC_MS";

    /**
     * All three thresholds start null in a plain new instance; only getDefaultThresholdConfig
     * fills every one of them.
     */
    private EUMCloudThreshold slowThreshold;
    private EUMCloudThreshold verySlowThreshold;
    private EUMCloudThreshold stallThreshold;

    /**
     * Slow at 3 and very slow at 4 standard deviations above the baseline; stalled after 45000 ms.
     */
    public static EUMCloudThresholdConfig getDefaultThresholdConfig() {
        EUMCloudThresholdConfig config = new EUMCloudThresholdConfig();
        // The slow and very slow thresholds use STANDARD_DEVIATION, so the values 3 and 4 are
        // counts of deviations rather than times.
        config.setSlowThreshold(new EUMCloudThreshold(STANDARD_DEVIATION, 3L));
        config.setVerySlowThreshold(new EUMCloudThreshold(STANDARD_DEVIATION, 4L));
        // The stall threshold uses STATIC_MS instead, so 45000 means a fixed 45 seconds rather
        // than a deviation count.
        config.setStallThreshold(new EUMCloudThreshold(STATIC_MS, 45000L));
        return config;
    }

    public EUMCloudThreshold getSlowThreshold() {
        return slowThreshold;
    }

    /**
     * The setters keep the reference, so a threshold object shared between two configs changes in
     * both when either one edits it.
     */
    public void setSlowThreshold(EUMCloudThreshold slowThreshold) {
        this.slowThreshold = slowThreshold;
    }

    public EUMCloudThreshold getVerySlowThreshold() {
        return verySlowThreshold;
    }

    public void setVerySlowThreshold(EUMCloudThreshold verySlowThreshold) {
        this.verySlowThreshold = verySlowThreshold;
    }

    public EUMCloudThreshold getStallThreshold() {
        return stallThreshold;
    }

    public void setStallThreshold(EUMCloudThreshold stallThreshold) {
        this.stallThreshold = stallThreshold;
    }
}
