package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Upload received on "config_PB_2". The body is the same DTOProtocolBuffers.AppAgentConfigurationRequest.
 */
public class AppAgentConfigurationProtocolBufferRequestMapless extends AppAgentConfigurationProtocolBufferRequest
{
    public AppAgentConfigurationProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public AppAgentConfigurationProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
