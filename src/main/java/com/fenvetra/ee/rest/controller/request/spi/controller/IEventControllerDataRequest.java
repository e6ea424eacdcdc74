/*
 * Declares an agent's event upload: access and account keys, the machine as a number, and the
 * event list.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.List;

/**
 * Events uploaded by an agent.
 */
public interface IEventControllerDataRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    String getAccessKey();

    String getAccountKey();

    /**
     * @return the id of the machine of the agent
     */
    long getMachine();

    List<AgentEventData> getEvents();

    /**
     * Redeclares the inherited signature without change.
     */
    void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException;
}
