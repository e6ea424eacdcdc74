/*
 * Reads an uploaded top summary stats message from the servlet request body and exposes its
 * component node id and its items, which are converted from the message's repeated bytes field.
 * The reply lives in a builder that starts empty. Only setPiggyBackObject fills it, and
 * getResponseMessage builds it on demand. The logger-only constructor parses nothing and starts
 * with an empty item list.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.dto.pb.DTOProtocolBuffers;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.ITopSummaryStatsControllerRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Top summary statistics uploaded by an agent as a DTOProtocolBuffers.TopSummaryStatsRequest
 * ("topsummarystats_PB_"). The reply is a TopSummaryStatsResponse.
 */
public class TopSummaryStatsProtocolBufferRequest extends AProtocolBufferRequest implements ITopSummaryStatsControllerRequest
{
    private final DTOProtocolBuffers.TopSummaryStatsRequest message;
    private final Collection<TopSummaryStatsItem> items;
    private final DTOProtocolBuffers.TopSummaryStatsResponse.Builder response = DTOProtocolBuffers.TopSummaryStatsResponse.newBuilder();

    public TopSummaryStatsProtocolBufferRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
        try {
            // A body that is not a valid message makes the constructor throw a
            // RequestReadException that includes the request url.
            this.message = DTOProtocolBuffers.TopSummaryStatsRequest.parseFrom(getRequestBody());
        }
        catch (InvalidProtocolBufferException e) {
            throw new RequestReadException("Failed to read top summary stats request " + url, e);
        }
        // The account key is taken from the message only when that field is present.
        if (message.hasAccountKey()) {
            setAccountKey(message.getAccountKey());
        }
        // Converted once here. getTopSummaryStatsItems returns this same collection object each
        // time rather than a copy.
        this.items = ProtocolBufferSerialization.fromBytesList(message.getTopSummaryStatsItemsList(), TopSummaryStatsItem.class);
    }

    public TopSummaryStatsProtocolBufferRequest(ILogger logger)
    {
        super(logger);
        // With the default instance, getComponentNodeId returns the field's default.
        this.message = DTOProtocolBuffers.TopSummaryStatsRequest.getDefaultInstance();
        this.items = new ArrayList<TopSummaryStatsItem>();
    }

    @Override
    protected MessageLite getResponseMessage()
    {
        // Builds from the builder's state at the moment of the call, so only a piggyback set
        // before this call is included.
        return response.build();
    }

    @Override
    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack)
    {
        // A null piggyback is skipped and the reply goes out without that field.
        if (piggyBack != null) {
            response.setPiggyBack(ProtocolBufferSerialization.toBytes(piggyBack));
        }
    }

    @Override
    public long getComponentNodeId()
    {
        return message.getComponentNodeId();
    }

    @Override
    public Collection<TopSummaryStatsItem> getTopSummaryStatsItems()
    {
        return items;
    }
}
