/*
 * Carries an agent's transient event data and the ids of closed sessions in the inherited payload
 * map, behind the controller-side interface. Events and closed session ids arrive in batches. Each
 * add copies what is stored, appends the new batch and stores the result, so repeated adds
 * accumulate. The component node id is stored as a string and parsed to a long on read. The
 * host/port constructor targets the inherited url plus "/transient-channel".
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITransientEventControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

/**
 * Transient session data of an agent and the reply with closed sessions and new operations.
 */
public class TransientEventDataRequest extends ABinaryControllerRequest implements ITransientEventControllerDataRequest
{
    public static final String TRANSIENTEVENTDATAREQUEST_URL_SUFFIX = "transient-channel";

    private static final String COMPONENT_NODE_ID_KEY = "component-node-id";
    private static final String EVENTS_KEY = "transient-events";
    private static final String CLOSED_SESSION_IDS_KEY = "closed-session-ids";

    public TransientEventDataRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public TransientEventDataRequest(ILogger logger)
    {
        super(logger);
    }

    public TransientEventDataRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + TRANSIENTEVENTDATAREQUEST_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "TransientEventDataRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID_KEY);
        // "17" gives 17, an absent key gives 0, and non-numeric text throws NumberFormatException.
        return id == null ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID_KEY, componentNodeId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TransientEventData> getEvents()
    {
        List<TransientEventData> events = (List<TransientEventData>) payload.get(EVENTS_KEY);
        // An absent key yields a new empty list that is not stored.
        return events == null ? new ArrayList<TransientEventData>() : events;
    }

    @Override
    public void addEvents(List<TransientEventData> events)
    {
        // A null batch is ignored, and the stored list stays as it was.
        if (events == null)
        {
            return;
        }
        // Builds a new list from the current events, so the list stored earlier is not changed in
        // place; with [a] stored, adding [b, a] stores [a, b, a], because duplicates are kept.
        List<TransientEventData> all = new ArrayList<>(getEvents());
        all.addAll(events);
        payload.put(EVENTS_KEY, all);
    }

    @SuppressWarnings("unchecked")
    public Set<String> getClosedSessionIds()
    {
        Set<String> ids = (Set<String>) payload.get(CLOSED_SESSION_IDS_KEY);
        // An absent key yields a new empty set that is not stored.
        return ids == null ? new HashSet<String>() : ids;
    }

    @Override
    public void addClosedSessionIds(Set<String> closedSessionIds)
    {
        // A null batch is ignored here as well.
        if (closedSessionIds == null)
        {
            return;
        }
        // Unlike events, ids merge as a set: with {x} stored, adding {x, y} stores {x, y}.
        Set<String> all = new HashSet<>(getClosedSessionIds());
        all.addAll(closedSessionIds);
        payload.put(CLOSED_SESSION_IDS_KEY, all);
    }
}
