package com.fenvetra.ee.events;

/**
 * An object content summary event; it belongs to the application diagnostic data that was
 * summarized.
 */
public class ObjectContentSummaryEventData extends AgentEventData
{
    private static final long serialVersionUID = 1L;

    private long affectedEntityAddId;

    public long getAffectedEntityAddId()
    {
        return affectedEntityAddId;
    }

    public void setAffectedEntityAddId(long affectedEntityAddId)
    {
        this.affectedEntityAddId = affectedEntityAddId;
    }
}
