/*
 * Holds an array of log appender configurations on top of the inherited global hierarchical config
 * fields. The static factory returns a fresh instance on each call, with an empty array rather
 * than null, so callers can loop over it without a null check. Instances built with the plain
 * constructor hold null until the setter runs.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;

public class AnalyticsHierarchicalConfiguration extends AGlobalHierarchicalConfigObject
{
    private static final long serialVersionUID = 1L;

    private AppenderConfiguration[] logAppenderConfigurations;

    /**
     * The global configuration used when none is stored: no log appenders configured.
     */
    public static AnalyticsHierarchicalConfiguration getDefaultConfiguration()
    {
        AnalyticsHierarchicalConfiguration config = new AnalyticsHierarchicalConfiguration();
        config.setLogAppenderConfigurations(new AppenderConfiguration[0]);
        return config;
    }

    public AppenderConfiguration[] getLogAppenderConfigurations()
    {
        return logAppenderConfigurations;
    }

    public void setLogAppenderConfigurations(AppenderConfiguration[] logAppenderConfigurations)
    {
        this.logAppenderConfigurations = logAppenderConfigurations;
    }
}
