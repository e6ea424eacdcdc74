/*
 * Parses an agent's metric upload and exposes it to the controller. The body is parsed once in the
 * servlet constructor. Account key, node id, timestamp and metrics are then read straight from the
 * parsed message on each call. The reply is always the empty default response, so nothing has to
 * be set before it is built.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import appdynamics.pb.AppAgentMetricData;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMetricControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Metric values of one minute uploaded by an agent as an AppAgentMetricData.MetricDataRequest
 * ("metrics_PB_"). The reply is an empty MetricDataResponse.
 */
public class MetricDataProtocolBufferRequest extends AProtocolBufferRequest implements IMetricControllerDataRequest
{
    private final AppAgentMetricData.MetricDataRequest message;

    public MetricDataProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            this.message = AppAgentMetricData.MetricDataRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            // A malformed body is reported as RequestReadException carrying the request url.
            throw new RequestReadException("Failed to read metric data request " + url, e);
        }
    }

    public MetricDataProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        this.message = AppAgentMetricData.MetricDataRequest.getDefaultInstance();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        return AppAgentMetricData.MetricDataResponse.getDefaultInstance();
    }

    @Override
    public String getAccountKey()
    {
        // Read from the message on every call instead of through setAccountKey. An upload without
        // a key yields the protocol buffer default, an empty string.
        return message.getAccountKey();
    }

    @Override
    public long getComponentNodeId()
    {
        return message.getNodeId();
    }

    @Override
    public long getMachine()
    {
        // Without a machine id this is 0; otherwise a non-numeric value throws
        // NumberFormatException.
        return machineId == null ? 0L : Long.parseLong(machineId);
    }

    @Override
    public Date getTimestamp()
    {
        // Uses the sent value as milliseconds since the epoch, so an unset value gives the epoch
        // itself.
        return new Date(message.getSkewAdjustedTimestamp());
    }

    @Override
    public List<RawMetricData> getMetrics()
    {
        // Builds a new list on every call, sized to the metric count, with one RawMetricData per
        // metric in upload order. An upload with no metrics gives an empty list.
        List<RawMetricData> metrics = new ArrayList<RawMetricData>(message.getDataCount());
        for (AppAgentMetricData.Metric metric : message.getDataList()) {
            RawMetricData data = new RawMetricData();
            data.setMetricIdentifier(new RawMetricIdentifier(metric.getMetricId()));
            // The arguments go in the order sum, count, min, max, current.
            data.setMetricValue(new RawMetricValue(metric.getSum(), metric.getCount(), metric.getMin(), metric.getMax(), metric.getCurrent()));
            metrics.add(data);
        }
        return metrics;
    }
}
