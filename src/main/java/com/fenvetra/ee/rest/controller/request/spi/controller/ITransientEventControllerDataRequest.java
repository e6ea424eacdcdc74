package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Data of transient sessions sent by an agent; the reply carries the sessions that were closed and
 * the new operations for the agent.
 */
public interface ITransientEventControllerDataRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    List<TransientEventData> getEvents();

    void addEvents(List<TransientEventData> events);

    void addClosedSessionIds(Set<String> closedSessionIds);

    void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException;
}
