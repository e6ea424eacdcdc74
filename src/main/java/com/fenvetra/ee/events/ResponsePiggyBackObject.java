package com.fenvetra.ee.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data sent to an agent along with the response to one of its requests: the new operations of
 * its transient sessions.
 */
public class ResponsePiggyBackObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<TransientEventData> transientOperationSessions = new ArrayList<>();

    public List<TransientEventData> getTransientOperationSessions()
    {
        return transientOperationSessions;
    }

    public void setTransientOperationSessions(List<TransientEventData> transientOperationSessions)
    {
        this.transientOperationSessions = transientOperationSessions == null
                ? new ArrayList<TransientEventData>() : transientOperationSessions;
    }
}
