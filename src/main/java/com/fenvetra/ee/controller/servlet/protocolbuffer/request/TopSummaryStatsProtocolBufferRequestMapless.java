/*
 * Passes both constructors to TopSummaryStatsProtocolBufferRequest unchanged and overrides
 * nothing. The body is parsed, and the reply built, exactly as in the parent; only the runtime
 * class differs.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Upload received on "topsummarystats_PB_2". The body is the same DTOProtocolBuffers.TopSummaryStatsRequest.
 */
public class TopSummaryStatsProtocolBufferRequestMapless extends TopSummaryStatsProtocolBufferRequest
{
    public TopSummaryStatsProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public TopSummaryStatsProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
