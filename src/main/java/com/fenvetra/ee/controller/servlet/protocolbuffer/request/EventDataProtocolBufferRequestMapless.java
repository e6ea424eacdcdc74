/*
 * Adds no state and no overrides. Both constructors forward their arguments unchanged, so parsing,
 * events and the reply are those of EventDataProtocolBufferRequest.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Upload received on "events_PB_2". The body is the same DTOProtocolBuffers.EventDataRequest.
 */
public class EventDataProtocolBufferRequestMapless extends EventDataProtocolBufferRequest
{
    public EventDataProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public EventDataProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
