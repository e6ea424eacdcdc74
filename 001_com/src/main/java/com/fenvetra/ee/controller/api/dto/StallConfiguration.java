package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class StallConfiguration implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean absolute;
    private int absoluteTimeInSecs;
    private int btSLAViolationMultiplier;
    private Object defaultStallConfiguration;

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

    public Object getDefaultStallConfiguration()
    {
        return defaultStallConfiguration;
    }

    public void setDefaultStallConfiguration(Object defaultStallConfiguration)
    {
        this.defaultStallConfiguration = defaultStallConfiguration;
    }
}
