/*
 * Persistent record of a contextual logging session on one node, holding start and end times and a
 * ContextualLoggingType. It holds state only.
 */
package com.fenvetra.ee.controller.api.dto;

public class ContextualLoggingSession extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Both times are stored exactly as given; the setters accept any pair, including an end time
     * before the start time.
     */
    private long endTime;
    /**
     * A primitive long, so 0 until set.
     */
    private long nodeId;
    private long startTime;
    private ContextualLoggingType type;

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public ContextualLoggingType getType()
    {
        return type;
    }

    public void setType(ContextualLoggingType type)
    {
        this.type = type;
    }
}
