package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Metric upload received on "metrics_PB_2". The body is the same AppAgentMetricData.MetricDataRequest,
 * which carries registered metric ids only.
 */
public class MetricDataProtocolBufferRequestMapless extends MetricDataProtocolBufferRequest
{
    public MetricDataProtocolBufferRequestMapless(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public MetricDataProtocolBufferRequestMapless(ILogger logger)
    {
        super(logger);
    }
}
