/*
 * Holds stall detection settings: an absolute flag, an absolute time in seconds and a multiplier
 * of the business transaction's SLA violation. getDefaultStallConfiguration returns a relative
 * setup with absolute off, a time of 0 and a multiplier of 5.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class StallConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean absolute;
    private int absoluteTimeInSecs;
    private int btSLAViolationMultiplier;

    /**
     * Static, so it is set once when the class loads, before any factory call reads it.
     */
    private static final int DEFAULT_BT_SLA_VIOLATION_MULTIPLIER = 5;

    /**
     * Stalls are judged relative to the business transaction's own thresholds.
     */
    public static StallConfiguration getDefaultStallConfiguration()
    {
        StallConfiguration config = new StallConfiguration();
        config.setAbsolute(false);
        // Set to 0 explicitly, though an int field already starts at 0.
        config.setAbsoluteTimeInSecs(0);
        config.setBtSLAViolationMultiplier(DEFAULT_BT_SLA_VIOLATION_MULTIPLIER);
        return config;
    }

    public boolean isAbsolute()
    {
        return absolute;
    }

    public void setAbsolute(boolean absolute)
    {
        this.absolute = absolute;
    }

    public int getAbsoluteTimeInSecs()
    {
        return absoluteTimeInSecs;
    }

    public void setAbsoluteTimeInSecs(int absoluteTimeInSecs)
    {
        this.absoluteTimeInSecs = absoluteTimeInSecs;
    }

    public int getBtSLAViolationMultiplier()
    {
        return btSLAViolationMultiplier;
    }

    public void setBtSLAViolationMultiplier(int btSLAViolationMultiplier)
    {
        this.btSLAViolationMultiplier = btSLAViolationMultiplier;
    }
}
