/*
 * Carries events uploaded by an agent, with the node they came from, under string keys in the
 * inherited payload. Events accumulate through addEvents: it reads the current list, copies it,
 * appends and stores the copy, so repeated calls grow one list. The machine id comes from the
 * inherited machineId field rather than the payload.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IEventControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * Events uploaded by an agent.
 */
public class EventDataRequest extends ABinaryControllerRequest implements IEventControllerDataRequest
{
    public static final String EVENTDATAREQUEST_URL_SUFFIX = "events";

    private static final String COMPONENT_NODE_ID_KEY = "component-node-id";
    private static final String EVENTS_KEY = "events";

    public EventDataRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public EventDataRequest(ILogger logger)
    {
        super(logger);
    }

    public EventDataRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + EVENTDATAREQUEST_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "EventDataRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID_KEY);
        // An absent id reads as 0. The id is stored as text, so a non-numeric string set through
        // setComponentNodeId makes Long.parseLong throw NumberFormatException.
        return id == null ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID_KEY, componentNodeId);
    }

    @Override
    public long getMachine()
    {
        // The machine id is parsed from text; null reads as 0.
        return machineId == null ? 0L : Long.parseLong(machineId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AgentEventData> getEvents()
    {
        List<AgentEventData> events = (List<AgentEventData>) payload.get(EVENTS_KEY);
        // When absent, a fresh empty list is returned that is not stored, so adding to it changes
        // nothing; use addEvents instead.
        return events == null ? new ArrayList<AgentEventData>() : events;
    }

    public void addEvents(List<? extends AgentEventData> events)
    {
        // Example: with 2 stored events, adding 3 stores a new list of 5, and the old list object
        // is left unchanged.
        List<AgentEventData> all = new ArrayList<>(getEvents());
        all.addAll(events);
        payload.put(EVENTS_KEY, all);
    }
}
