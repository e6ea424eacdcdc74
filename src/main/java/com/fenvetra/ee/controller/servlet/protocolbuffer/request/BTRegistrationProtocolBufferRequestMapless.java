/*
 * Adds no state and no overrides. Both constructors forward their arguments unchanged, so parsing,
 * accessors and the reply are exactly those of BTRegistrationProtocolBufferRequest.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Business transaction registration received on "btregistration_PB_2". The body is the same
 * DTOProtocolBuffers.BTRegistrationRequest.
 */
public class BTRegistrationProtocolBufferRequestMapless extends BTRegistrationProtocolBufferRequest
{
    public BTRegistrationProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public BTRegistrationProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
