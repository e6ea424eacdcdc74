/*
 * Carries the exchange with a one way agent in one request: the agent's responses come in, and the
 * controller's pending requests for the agent go back, each under its own payload key. For
 * responses there is only the containsAgentResponses test and no getter. Controller requests have
 * a setter that copies and a getter that defaults to empty.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.transport.onewayagent.RequestWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * Payload exchanged with one way agents: the responses of the agent and the requests the controller has for it.
 */
public class OneWayAgentPayloadRequest extends ABinaryControllerRequest
{
    public static final String ONE_WAY_AGENT_PAYLOAD_SUFFIX = "onewayagent";

    private static final String AGENT_RESPONSES = "agent-responses";
    private static final String CONTROLLER_REQUESTS = "controller-requests";

    public OneWayAgentPayloadRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public OneWayAgentPayloadRequest(ILogger logger)
    {
        super(logger);
    }

    public OneWayAgentPayloadRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + ONE_WAY_AGENT_PAYLOAD_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "OneWayAgentPayloadRequest";
    }

    /**
     * @return true when the agent sent responses with the request
     */
    public boolean containsAgentResponses()
    {
        // False when the key is absent, holds something other than a List, or holds an empty list.
        Object responses = payload.get(AGENT_RESPONSES);
        return responses instanceof List && !((List<?>) responses).isEmpty();
    }

    @SuppressWarnings("unchecked")
    public List<RequestWrapper> getControllerRequests()
    {
        List<RequestWrapper> requests = (List<RequestWrapper>) payload.get(CONTROLLER_REQUESTS);
        // A missing list reads as a new empty list that is not stored.
        return requests == null ? new ArrayList<RequestWrapper>() : requests;
    }

    public void setControllerRequests(List<RequestWrapper> controllerRequests)
    {
        // Stores a copy, so later changes to the caller's list are not seen; a null list makes the
        // copy throw NullPointerException.
        payload.put(CONTROLLER_REQUESTS, new ArrayList<>(controllerRequests));
    }

}
