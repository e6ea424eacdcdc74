package com.fenvetra.ee.events;

/**
 * An activity trace event; it belongs to the application diagnostic data that was traced.
 */
public class ActivityTraceEventData extends AgentEventData
{
    private static final long serialVersionUID = 1L;

    private long traceTargetAddId;

    public long getTraceTargetAddId()
    {
        return traceTargetAddId;
    }

    public void setTraceTargetAddId(long traceTargetAddId)
    {
        this.traceTargetAddId = traceTargetAddId;
    }
}
