/*
 * DotNet error configuration that adds four disable flags, one each for the event log, log4net,
 * NLog and system trace, to the inherited error settings.
 */
package com.fenvetra.ee.controller.api.dto;

public class DotNetErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    /**
     * All four flags default to false on a new instance.
     */
    private boolean disableEventLog;
    private boolean disableLog4NetLogging;
    private boolean disableNLog;
    private boolean disableSystemTrace;

    public static DotNetErrorConfiguration getDefaultDotNetValue()
    {
        DotNetErrorConfiguration config = new DotNetErrorConfiguration();
        // applyDefaults fills the fresh object in place; the four flags keep whatever it sets, or
        // stay false if it sets none of them.
        applyDefaults(config);
        return config;
    }

    public boolean isDisableEventLog()
    {
        return disableEventLog;
    }

    public void setDisableEventLog(boolean disableEventLog)
    {
        this.disableEventLog = disableEventLog;
    }

    public boolean isDisableLog4NetLogging()
    {
        return disableLog4NetLogging;
    }

    public void setDisableLog4NetLogging(boolean disableLog4NetLogging)
    {
        this.disableLog4NetLogging = disableLog4NetLogging;
    }

    public boolean isDisableNLog()
    {
        return disableNLog;
    }

    public void setDisableNLog(boolean disableNLog)
    {
        this.disableNLog = disableNLog;
    }

    public boolean isDisableSystemTrace()
    {
        return disableSystemTrace;
    }

    public void setDisableSystemTrace(boolean disableSystemTrace)
    {
        this.disableSystemTrace = disableSystemTrace;
    }
}
