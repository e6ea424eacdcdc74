/*
 * Declares the contract each request interface here extends: machine identity, writing itself or a
 * success or error message to an HttpServletResponse, piggy-back data and logging.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.fenvetra.ee.events.ResponsePiggyBackObject;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * A request received by the controller from an agent, also used as the reply.
 */
public interface IControllerRequest
{
    /**
     * Matches IAgentRequest.getMachineId, so subinterfaces extending both need only one
     * implementation.
     */
    String getMachineId();

    int writeToResponse(HttpServletResponse response) throws IOException;

    void sendSuccessMessage(HttpServletResponse response, String message, boolean log) throws IOException;

    void sendErrorMessage(HttpServletResponse response, String message) throws IOException;

    void setPiggyBackObject(ResponsePiggyBackObject piggyBack);

    void setContextualLoggingEnabled(boolean contextualLoggingEnabled);

    void logRequest(boolean agentSide);

    void logResponse(int length, boolean agentSide);
}
