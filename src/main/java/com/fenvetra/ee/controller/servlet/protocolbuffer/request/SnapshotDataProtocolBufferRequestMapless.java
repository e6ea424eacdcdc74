/*
 * Hands both constructors straight to SnapshotDataProtocolBufferRequest and overrides nothing.
 * Parsing, the getters and the reply are therefore exactly the parent's; only the runtime class
 * differs.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Upload received on "requestsegmentdata_PB_2". The body is the same DTOProtocolBuffers.SnapshotDataRequest.
 */
public class SnapshotDataProtocolBufferRequestMapless extends SnapshotDataProtocolBufferRequest
{
    public SnapshotDataProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public SnapshotDataProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
