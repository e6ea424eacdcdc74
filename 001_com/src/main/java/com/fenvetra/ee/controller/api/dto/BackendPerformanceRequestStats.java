package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class BackendPerformanceRequestStats implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Object identifier;
    private Object stats;

    public Object getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(Object identifier)
    {
        this.identifier = identifier;
    }

    public Object getStats()
    {
        return stats;
    }

    public void setStats(Object stats)
    {
        this.stats = stats;
    }
}
