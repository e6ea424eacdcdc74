package com.fenvetra.ee.rest.controller.request.spi.controller;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * A controller request of an agent that is neither binary nor protocol buffer based; it can reply
 * with an error message.
 */
public interface IAgentControllerRequest extends IControllerRequest
{
    @Override
    void sendErrorMessage(HttpServletResponse response, String message) throws IOException;
}
