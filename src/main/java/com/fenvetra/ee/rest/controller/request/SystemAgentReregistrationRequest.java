/*
 * Carries a system agent's id to the controller in the inherited payload map. The reply uses the
 * same map for either a flag telling the agent to register again or a ticket for re-registering on
 * a node. The host/port constructor targets the inherited url plus "/systemagentreregistration",
 * and the servlet constructor reads an incoming request.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;
import javax.servlet.http.HttpServletRequest;

/**
 * Re-registration request of a system agent and the reply telling it to register again or move to another node.
 */
public class SystemAgentReregistrationRequest extends ABinaryControllerRequest
{
    public static final String URL_SUFFIX = "systemagentreregistration";

    private static final String AGENT_ID = "agent-id";
    private static final String REREGISTER = "reregister-system-agent";
    /**
     * Holds the same string as the ticket key in SystemAgentRegistrationRequest, so both request
     * types store a ticket under one name.
     */
    private static final String REREGISTER_NODE_TICKET = "reregister-node-ticket";

    public SystemAgentReregistrationRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public SystemAgentReregistrationRequest(ILogger logger)
    {
        super(logger);
    }

    public SystemAgentReregistrationRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "SystemAgentReregistrationRequest";
    }

    public String getAgentId()
    {
        return (String) payload.get(AGENT_ID);
    }

    public void setAgentId(String value)
    {
        payload.put(AGENT_ID, value);
    }

    /**
     * Tells the agent in the reply to register again.
     */
    public void setReregisterSystemAgent()
    {
        // The flag can only be raised; no method here clears it, so once it is set,
        // isReregisterSystemAgent stays true for this object.
        payload.put(REREGISTER, Boolean.TRUE);
    }

    public boolean isReregisterSystemAgent()
    {
        // An absent flag, or any value other than Boolean.TRUE, reads as false.
        return Boolean.TRUE.equals(payload.get(REREGISTER));
    }

    public ReregisterNodeTicket getReregisterNodeTicket()
    {
        return (ReregisterNodeTicket) payload.get(REREGISTER_NODE_TICKET);
    }

    public void setReregisterNodeTicket(ReregisterNodeTicket value)
    {
        payload.put(REREGISTER_NODE_TICKET, value);
    }

}
